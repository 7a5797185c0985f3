/*
 * Puts the header filter operators of a list column into its client map: "filterItems" (the
 * compare types of the column's field plus those the panel configures for the field name, each
 * as a ListColumnCompareType), "filterControlType", "comboItems" ([{value, caption}] for fields
 * with combo items) and "isBaseData" for base data header filters. Plugins may change the
 * operators and combo items through the two callbacks.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.list.ListColumnCompareType;

/**
 * 列表列比较符帮助类
 */
public class ListColumnCompareHelper {

    private ListColumnCompareHelper() {
    }

    /**
     * True for the plain, combo, org, item class and check box "equal" compare types.
     */
    public static boolean isEqual(String compareId) {
        return CompareTypeEnum.EQUAL.getId().equals(compareId)
                || CompareTypeEnum.COMBOBOXEQUAL.getId().equals(compareId)
                || CompareTypeEnum.ORGEQUAL.getId().equals(compareId)
                || CompareTypeEnum.ITEMCLASSEQUALS.getId().equals(compareId)
                || CompareTypeEnum.CHECKBOXEQUAL.getId().equals(compareId);
    }

    /**
     * A field the user may not read gets filter=false and no operators; a root name in the set is
     * enough, e.g. "customer" for "customer.name".
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
            Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName,
            Function<List<ValueMapItem>, List<ValueMapItem>> comboItemsSetter,
            Function<List<ListColumnCompareType>, List<ListColumnCompareType>> compareTypesSetter,
            boolean isBasedataFilter, Collection<String> canNotReadFields) {
        if (filterField == null) {
            return;
        }
        if (canNotReadFields != null && fieldName != null && canNotReadFields.contains(fieldName.split("\\.")[0])) {
            column.put("filter", false);
            return;
        }
        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, filterField.getFilterControlType(),
                comboItemsSetter, compareTypesSetter, new ArrayList<>(0), isBasedataFilter);
    }

    /**
     * Compare types whose id is in excludeCompareIds are left out; a configured type with the id
     * of one the field has already is added once.
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
            Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, String filterControlType,
            Function<List<ValueMapItem>, List<ValueMapItem>> comboItemsSetter,
            Function<List<ListColumnCompareType>, List<ListColumnCompareType>> compareTypesSetter,
            List<String> excludeCompareIds, boolean isBasedataFilter) {
        if (filterField == null) {
            return;
        }
        List<CompareType> compareTypes = new ArrayList<>(filterField.getCompareTypes());
        if (fieldCompareTypeMap != null && fieldCompareTypeMap.get(fieldName) != null) {
            compareTypes.addAll(fieldCompareTypeMap.get(fieldName));
        }
        List<String> ids = new ArrayList<>(compareTypes.size());
        List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>(compareTypes.size());
        for (CompareType compareType : compareTypes) {
            if (ids.contains(compareType.getId())
                    || (excludeCompareIds != null && excludeCompareIds.contains(compareType.getId()))) {
                continue;
            }
            ids.add(compareType.getId());
            listColumnCompareTypes.add(new ListColumnCompareType(compareType.getId(), compareType.getName(),
                    compareType.getValue(), compareType.getInputCtlType()));
        }
        if (compareTypesSetter != null) {
            listColumnCompareTypes = compareTypesSetter.apply(listColumnCompareTypes);
        }
        column.put("filterItems", listColumnCompareTypes);
        column.put("filterControlType", filterControlType);

        List<ValueMapItem> comboItems = new ArrayList<>(filterField.getComboItems());
        if (!comboItems.isEmpty()) {
            if (comboItemsSetter != null) {
                comboItems = comboItemsSetter.apply(comboItems);
            }
            List<Map<String, Object>> clientItems = new ArrayList<>(comboItems.size());
            for (ValueMapItem comboItem : comboItems) {
                Map<String, Object> item = new HashMap<>(2);
                item.put("value", comboItem.getValue());
                item.put("caption", comboItem.getName());
                clientItems.add(item);
            }
            column.put("comboItems", clientItems);
        }
        if (isBasedataFilter) {
            column.put("isBaseData", true);
        }
    }
}
