// Stand-in for the platform's list column compare-type event: the column's field key and either its
// compare types or its combo items, which listeners may change in place.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.list.ListColumnCompareType;

public class ListColumnCompareTypesSetEvent extends EventObject {
    private final String listFieldKey;
    private List<ListColumnCompareType> listColumnCompareTypes;
    private List<ValueMapItem> comboItems;

    public ListColumnCompareTypesSetEvent(Object source, List<ListColumnCompareType> listColumnCompareTypes,
            String listFieldKey) {
        super(source);
        this.listColumnCompareTypes = listColumnCompareTypes;
        this.listFieldKey = listFieldKey;
    }

    public ListColumnCompareTypesSetEvent(Object source, String listFieldKey, List<ValueMapItem> comboItems) {
        super(source);
        this.listFieldKey = listFieldKey;
        this.comboItems = comboItems;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public List<ListColumnCompareType> getListColumnCompareTypes() {
        return listColumnCompareTypes;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
