/*
 * Event carrying list column descriptions, each a map of properties, which listeners read or
 * replace through the getter and setter.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListFieldsControlEvent extends EventObject {

    /**
     * Transient, so the columns are not serialized and a deserialized event holds null here;
     * otherwise it starts as an empty list.
     */
    transient List<Map<String, Object>> listColumns = new ArrayList<>();
    private static final long serialVersionUID = 1574696003310048400L;

    public List<Map<String, Object>> getListColumns() {
        return listColumns;
    }

    public void setListColumns(List<Map<String, Object>> listColumns) {
        this.listColumns = listColumns;
    }

    public ListFieldsControlEvent(Object source) { super(source); }
    public ListFieldsControlEvent(Object source, List<Map<String, Object>> listColumns) {
    	 super(source);
    	 this.listColumns = listColumns;
    }
}
