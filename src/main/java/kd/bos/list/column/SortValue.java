/*
 * Carries one sort request: the column kind, the column name and the direction, all fixed at
 * construction.
 */
package kd.bos.list.column;

import java.io.Serializable;

public class SortValue implements Serializable {

    private ListColumnMeta listColumnMeta;
    private final String columnName;
    private final SortType sortStyle;

    /**
     * No argument is checked, so any of the three may be null and the getters return exactly what
     * was passed.
     */
    public SortValue(ListColumnMeta listColumnMeta,String columnName,SortType sortStyle) {
        this.listColumnMeta = listColumnMeta;
        this.columnName = columnName;
        this.sortStyle = sortStyle;
    }

    public ListColumnMeta getListColumnMeta() {
        return listColumnMeta;
    }

    public String getColumnName() {
        return columnName;
    }

    public SortType getSortStyle() {
        return sortStyle;
    }
}
