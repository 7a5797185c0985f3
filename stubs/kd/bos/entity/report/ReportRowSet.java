// Stand-in for the platform's report row set: a forward-only read of result rows by column name.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.RowValues;

public class ReportRowSet {
    private final List<DynamicObject> rows;
    private final List<String> columnNames;
    private int index = -1;

    public ReportRowSet(List<DynamicObject> rows, List<String> columnNames) {
        this.rows = rows;
        this.columnNames = columnNames;
    }

    public boolean containsColumn(String name) {
        return columnNames.stream().anyMatch(n -> n.equalsIgnoreCase(name));
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public boolean next() {
        return ++index < rows.size();
    }

    /**
     * The plain value of the current row: a reference gives its id.
     */
    public Object getObject(String name) {
        return RowValues.plain(rows.get(index).get(name));
    }
}
