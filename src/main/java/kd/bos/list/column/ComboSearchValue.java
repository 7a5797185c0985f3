/*
 * Holds the search input for one enhanced list column: the column kind, the entity id and the
 * chosen values, plus a parameter map and a field key that are set afterwards.
 */
package kd.bos.list.column;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ComboSearchValue implements Serializable {
    private List<String> values;
    private String entityId;
    private ListColumnMeta listColumnMeta;
    private Map<String,String> paraMap;
    private String listFieldKey;
    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getValues; paraMap and listFieldKey stay null until their setters run.
     */
    public ComboSearchValue(ListColumnMeta listColumnMeta, String entityId,List<String> values) {
        this.listColumnMeta = listColumnMeta;
        this.entityId = entityId;
        this.values = values;
    }

    public ListColumnMeta getListColumnMeta() {
        return listColumnMeta;
    }

    public List<String> getValues() {
        return values;
    }

    public String getEntityId() {
        return entityId;
    }

    public Map<String, String> getParaMap() {
        return paraMap;
    }

    public void setParaMap(Map<String, String> paraMap) {
        this.paraMap = paraMap;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }
}
