// Stand-in for the platform's control filters: the panel's current values, with one ControlFilter per field of the non-fast rows.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final FilterKeyValueCollections fastFilterValues;
    private final FilterKeyValueCollections otherFilterValues;

    public ControlFilters(FilterKeyValueCollections fastFilterValues, FilterKeyValueCollections otherFilterValues) {
        this.fastFilterValues = fastFilterValues;
        this.otherFilterValues = otherFilterValues;
    }

    public FilterKeyValueCollections getFastFilterValues() {
        return fastFilterValues;
    }

    public FilterKeyValueCollections getOtherFilterValues() {
        return otherFilterValues;
    }

    public Map<String, ControlFilter> getFilters() {
        Map<String, ControlFilter> filters = new LinkedHashMap<>();
        if (otherFilterValues == null) {
            return filters;
        }
        for (Map<String, List<Object>> row : otherFilterValues.createFilterValuesList()) {
            List<Object> names = row.get("FieldName");
            if (names == null || names.isEmpty() || names.get(0) == null) {
                continue;
            }
            List<Object> compare = row.get("Compare");
            String compareType = compare == null || compare.isEmpty() || compare.get(0) == null ? null : compare.get(0).toString();
            filters.put(names.get(0).toString(), new ControlFilter(compareType, row.get("Value")));
        }
        return filters;
    }
}
