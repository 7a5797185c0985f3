// Stand-in for the platform's filter condition: design-time filter rows in the shape the filter panel sends.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCondition {
    private List<Map<String, List<Object>>> filterRows = new ArrayList<>();

    public List<Map<String, List<Object>>> getFilterRows() {
        return filterRows;
    }

    public void setFilterRows(List<Map<String, List<Object>>> filterRows) {
        this.filterRows = filterRows;
    }
}
