// Stand-in for the platform's combo field property: a stored value chosen from named items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
        setPropertyType(String.class);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    public String getItemByName(String name) {
        for (ValueMapItem item : comboItems) {
            if (item.getName() != null && name.equals(item.getName().getLocaleValue())) {
                return item.getValue();
            }
        }
        return null;
    }

    public String getItemByValue(String value) {
        for (ValueMapItem item : comboItems) {
            if (value != null && value.equals(item.getValue())) {
                return item.getName() == null ? null : item.getName().getLocaleValue();
            }
        }
        return null;
    }

    @Override
    public String getClientType() {
        return "combo";
    }
}
