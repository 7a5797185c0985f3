// Stand-in for the platform's filter row: the key values of one row the filter panel sends.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterKeyValueCollection {
    private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public FilterKeyValueCollection() {
    }

    public FilterKeyValueCollection(Map<String, List<Object>> row) {
        for (Map.Entry<String, List<Object>> e : row.entrySet()) {
            filterKeyValues.add(new FilterKeyValue(e.getKey(), e.getValue()));
        }
    }

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }

    public void setFilterKeyValues(List<FilterKeyValue> filterKeyValues) {
        this.filterKeyValues = filterKeyValues;
    }

    Map<String, List<Object>> toMap() {
        Map<String, List<Object>> row = new LinkedHashMap<>();
        for (FilterKeyValue kv : filterKeyValues) {
            row.put(kv.getKey(), kv.getValue() == null ? new ArrayList<>() : new ArrayList<>(kv.getValue()));
        }
        return row;
    }
}
