/*
 * What a type-ahead lookup asks its column for: the search key, the filters of the lookup list
 * and the number of rows wanted.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 查询下拉数据参数
 */
public class QueryLookUpdataParameter {

    private final String searchKey;
    private final List<QFilter> qFilters;
    private final int top;
    private boolean notNeedDataRule;

    public QueryLookUpdataParameter(String searchKey, List<QFilter> qFilters, int top) {
        this.searchKey = searchKey;
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
        this.top = top;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public int getTop() {
        return top;
    }

    /**
     * Set when the lookup is limited by org ids already, so data rules need not apply; nothing in
     * this slice reads the flag.
     */
    public void setNotNeedDataRule(boolean notNeedDataRule) {
        this.notNeedDataRule = notNeedDataRule;
    }
}
