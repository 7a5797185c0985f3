// Stand-in for the platform's filter result: the QFilter of a built filter object, whole and as its AND-ed parts.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterResult {
    private final QFilter qFilter;
    private final List<QFilter> qFilters;

    FilterResult(QFilter qFilter, List<QFilter> qFilters) {
        this.qFilter = qFilter;
        this.qFilters = qFilters;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public List<QFilter> getQFilters() {
        return new ArrayList<>(qFilters);
    }
}
