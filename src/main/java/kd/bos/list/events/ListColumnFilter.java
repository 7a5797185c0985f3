/*
 * One header filter condition of a list column as row-filter listeners see it: the field, the
 * compare type, the values and the base data ids the client picked.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.sdk.annotation.SdkPublic;

/**
 * One header filter condition of a list column: the field, the compare type, the first value and
 * all text values, and the base-data ids the client picked.
 */
@SdkPublic
public class ListColumnFilter {

    private final String fieldName;
    private final CompareTypeEnum compareType;
    private final String value;
    private final List<String> values;
    private final List<Object> ids;

    public ListColumnFilter(String fieldName, CompareTypeEnum compareType, String value, List<String> values,
            List<Object> ids) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
        this.values = values;
        this.ids = ids;
    }

    public String getFieldName() {
        return fieldName;
    }

    public CompareTypeEnum getCompareType() {
        return compareType;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }

    public List<Object> getIds() {
        return ids;
    }

    /**
     * The condition as a filter row: FieldName, Compare, Value (all values, or the single value)
     * and Id, each a list.
     */
    Map<String, List<Object>> toFilterRow() {
        Map<String, List<Object>> row = new HashMap<>(8);
        row.put("FieldName", new ArrayList<>(Collections.singletonList(fieldName)));
        List<Object> compare = new ArrayList<>(1);
        compare.add(compareType == null ? "" : compareType.getId());
        row.put("Compare", compare);
        List<Object> rowValues = new ArrayList<>();
        if (values != null && !values.isEmpty()) {
            rowValues.addAll(values);
        } else if (value != null) {
            rowValues.add(value);
        }
        row.put("Value", rowValues);
        row.put("Id", ids == null ? new ArrayList<>() : new ArrayList<>(ids));
        return row;
    }
}
