/*
 * A column of the common filter view. Besides the base column map it sends the items the user
 * picks from (combo items, or for base data the rows of the default and current ids), its
 * default and current values, the must-input flag and the compare types of its field.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 常用过滤列
 */
public class CommonFilterColumn extends FilterColumn {

    private boolean mustInput;
    /**
     * The values the panel currently holds for this field, set by the view before rendering.
     */
    private transient List<Object> filterValues = new ArrayList<>();

    public CommonFilterColumn() {
    }

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    void setFilterValues(List<Object> filterValues) {
        this.filterValues = filterValues == null ? new ArrayList<>() : filterValues;
    }

    public boolean isBaseDataProp() {
        return getLatestParent() instanceof IBasedataField;
    }

    /**
     * Combo fields give their items; base data fields give one item (id, name) per row among the
     * default and current values, in the base data's number order.
     */
    public List<ComboItem> getComboItems() {
        List<ComboItem> comboItems = new ArrayList<>();
        FilterField field = getFilterField();
        if (field == null) {
            return comboItems;
        }
        if (isBaseDataProp()) {
            return getBaseDataItems();
        }
        for (ValueMapItem valueMapItem : field.getComboItems()) {
            comboItems.add(new ComboItem(valueMapItem.getName(), valueMapItem.getValue()));
        }
        return comboItems;
    }

    private List<ComboItem> getBaseDataItems() {
        List<ComboItem> comboItems = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Object value : getDefaultValues()) {
            if (StringUtils.isNotBlank(value) && !ids.contains(value)) {
                ids.add(value);
            }
        }
        for (Object value : filterValues) {
            if (StringUtils.isNotBlank(value) && !ids.contains(value)) {
                ids.add(value);
            }
        }
        BasedataEntityType baseType = getBaseDataEntityType((IBasedataField) getLatestParent());
        if (ids.isEmpty() || baseType == null) {
            return comboItems;
        }
        String pkName = baseType.getPrimaryKey().getName();
        String nameProperty = baseType.getNameProperty();
        QFilter[] filters = {new QFilter(pkName, "in", ids)};
        for (DynamicObject row : ORM.create().query(baseType.getName(), pkName + "," + nameProperty, filters,
                baseType.getNumberProperty())) {
            Object name = row.get(nameProperty);
            comboItems.add(new ComboItem(new LocaleString(name == null ? "" : name.toString()), row.getString(pkName)));
        }
        return comboItems;
    }

    /**
     * The combo items as {value, caption} maps.
     */
    public List<Map<String, Object>> getClientItems() {
        List<Map<String, Object>> clientItems = new ArrayList<>();
        for (ComboItem comboItem : getComboItems()) {
            Map<String, Object> item = new HashMap<>(2);
            item.put("value", comboItem.getValue());
            item.put("caption", comboItem.getCaption());
            clientItems.add(item);
        }
        return clientItems;
    }

    /**
     * The base map plus items, defaultValues, values (current), compareTypes and mustInput when
     * set.
     */
    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        if (isMustInput()) {
            map.put("mustInput", true);
        }
        map.put("items", getClientItems());
        map.put("defaultValues", new ArrayList<>(getDefaultValues()));
        map.put("values", new ArrayList<>(filterValues));
        FilterField field = getFilterField();
        if (field != null) {
            List<CompareType> compareTypes = new ArrayList<>(field.getCompareTypes());
            List<String> ids = new ArrayList<>();
            for (CompareType compareType : compareTypes) {
                ids.add(compareType.getId());
            }
            for (CompareType compareType : getCustomCompareTypes()) {
                if (!ids.contains(compareType.getId())) {
                    compareTypes.add(compareType);
                }
            }
            map.put("compareTypes", FilterUtil.getCompareTypeDtos(compareTypes));
        }
        return map;
    }
}
