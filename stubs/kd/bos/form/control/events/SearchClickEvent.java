// Stand-in for the platform's filter panel search event: the filter values searched and the filters
// parsed from them.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

/**
 * The entry entity, filter model, current common filter and fast filters passed to the constructor
 * are dropped; this stub keeps only the filter values and the parameter.
 */
public class SearchClickEvent extends EventObject {
    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private FilterParameter filterParameter;

    public SearchClickEvent(Object source, Map<String, List<Map<String, List<Object>>>> filterValues,
            String entryEntity, IFilterModel filterModel, FilterParameter filterParameter,
            Map<String, List<Object>> currentCommonFilter, List<QFilter> fastQFilters) {
        super(source);
        this.filterValues = filterValues;
        this.filterParameter = filterParameter;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }
}
