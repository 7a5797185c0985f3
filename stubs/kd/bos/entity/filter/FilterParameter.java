// Stand-in for the platform's filter parameter: the QFilters a parsed filter yields, the fields it reads and its ORDER BY.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterParameter {
    private List<String> selectFields = new ArrayList<>();
    private List<String> selectFieldsWithNotCompare = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private Map<String, String> convertFieldsMap = new HashMap<>();

    public FilterParameter() {
    }

    public FilterParameter(QFilter qFilter, String orderBy) {
        this(null, qFilter, orderBy);
    }

    public FilterParameter(List<String> selectFields, QFilter qFilter, String orderBy) {
        this(selectFields, new ArrayList<>(), orderBy);
        if (qFilter != null) {
            qFilters.add(qFilter);
        }
    }

    public FilterParameter(List<String> selectFields, List<QFilter> qFilters, String orderBy) {
        if (selectFields != null) {
            this.selectFields = selectFields;
        }
        if (qFilters != null) {
            this.qFilters = qFilters;
        }
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Map<String, String> getConvertFieldsMap() {
        return convertFieldsMap;
    }

    public void setConvertFieldsMap(Map<String, String> convertFieldsMap) {
        this.convertFieldsMap = convertFieldsMap;
    }
}
