// Stand-in for the platform's sort object: the sort rows of a filter scheme, turned into an ORDER BY string.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class SortObject {
    private final List<OrderByField> sortRows = new ArrayList<>();

    public String getSQLString() {
        List<String> parts = new ArrayList<>();
        for (OrderByField row : sortRows) {
            String part = row.toSQLString();
            if (part != null) {
                parts.add(part);
            }
        }
        return String.join(", ", parts);
    }

    public void deleteSortRows() {
        sortRows.clear();
    }
}
