// Stand-in for the platform's filter rows of one panel part (fastfilter, customfilter, schemefilter), kept under that key.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterKeyValueCollections {
    private String filterKey;
    private List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public FilterKeyValueCollections() {
    }

    public FilterKeyValueCollections(String filterKey, List<Map<String, List<Object>>> rows) {
        this.filterKey = filterKey;
        if (rows != null) {
            for (Map<String, List<Object>> row : rows) {
                filterValueCollection.add(new FilterKeyValueCollection(row));
            }
        }
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }

    public void setFilterValueCollection(List<FilterKeyValueCollection> filterValueCollection) {
        this.filterValueCollection = filterValueCollection;
    }

    public List<Map<String, List<Object>>> createFilterValuesList() {
        List<Map<String, List<Object>>> rows = new ArrayList<>();
        for (FilterKeyValueCollection row : filterValueCollection) {
            rows.add(row.toMap());
        }
        return rows;
    }
}
