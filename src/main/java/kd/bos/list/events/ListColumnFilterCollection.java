/*
 * The conditions row-filter listeners add to a list column's header filter; the list keeps them and
 * turns them into filter rows that are ORed with the column's own condition.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * The conditions row-filter listeners add to a column's header filter; the list ORs them with the
 * column's own condition.
 */
@SdkPublic
public class ListColumnFilterCollection {

    private final List<ListColumnFilter> listColumnFilters = new ArrayList<>();

    public void add(ListColumnFilter listColumnFilter) {
        listColumnFilters.add(listColumnFilter);
    }

    public List<ListColumnFilter> getlistColumnFilters() {
        return listColumnFilters;
    }

    /**
     * The conditions as filter rows, in the same order; each call builds new rows.
     */
    public List<Map<String, List<Object>>> getListColumnListMapFilters() {
        List<Map<String, List<Object>>> rows = new ArrayList<>(listColumnFilters.size());
        for (ListColumnFilter listColumnFilter : listColumnFilters) {
            rows.add(listColumnFilter.toFilterRow());
        }
        return rows;
    }
}
