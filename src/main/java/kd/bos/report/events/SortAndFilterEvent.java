/*
 * Sort and filter flags of one visible leaf column, handed to setSortAndFilter in a list of all
 * columns. Sort and filter start as false, so a plugin turns on the columns its query plugin
 * handles; TableHeadFilter then works out the flags of the other columns. The disable flags also
 * start as false and, when a plugin sets them, switch the column's header sort or filter off.
 */
package kd.bos.report.events;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

/**
 * Header sort and filter flags of one report column.
 */
@SdkPublic
public class SortAndFilterEvent implements Serializable {

    private static final long serialVersionUID = -6181950423366520148L;
    private String columnName;
    private LocaleString displayName;
    private boolean sort = false;
    private boolean filter = false;
    private boolean disableSort = false;
    private boolean disableFilter = false;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean isSort() {
        return sort;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public boolean isDisableSort() {
        return disableSort;
    }

    public void setDisableSort(boolean disableSort) {
        this.disableSort = disableSort;
    }

    public boolean isDisableFilter() {
        return disableFilter;
    }

    public void setDisableFilter(boolean disableFilter) {
        this.disableFilter = disableFilter;
    }
}
