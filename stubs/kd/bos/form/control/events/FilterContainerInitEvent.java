// Stand-in for the platform's filter panel init event: the panel's filter views, their columns and
// the kind of search last run.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;

/**
 * The three filter views passed to the constructor are dropped; this stub stores none of them and
 * has no getters for them.
 */
public class FilterContainerInitEvent extends EventObject {
    private final List<FilterColumn> fastFilterColumns;
    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> schemeFilterColumns;
    private FilterContainerSearchType filterContainerSearchType = FilterContainerSearchType.None;

    public FilterContainerInitEvent(Object source, FastSearchGridView fastSearchGridView, FilterGridView filterGridView,
            SchemeFilterView schemeFilterView, List<FilterColumn> fastFilterColumns,
            List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
        super(source);
        this.fastFilterColumns = fastFilterColumns;
        this.commonFilterColumns = commonFilterColumns;
        this.schemeFilterColumns = schemeFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public FilterContainerSearchType getFilterContainerSearchType() {
        return filterContainerSearchType;
    }

    public void setFilterContainerSearchType(FilterContainerSearchType filterContainerSearchType) {
        this.filterContainerSearchType = filterContainerSearchType;
    }
}
