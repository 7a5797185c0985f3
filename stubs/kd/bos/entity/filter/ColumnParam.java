// Stand-in for the platform's column parameter handed to a field's afterCreateFilterColumn hook.
package kd.bos.entity.filter;

import java.util.List;

public class ColumnParam {
    private final boolean schemeFilter;
    private FilterField filterField;
    private List<CompareType> compareTypes;
    private List<CompareTypeDto> compareTypeDtos;

    public ColumnParam(boolean schemeFilter) {
        this.schemeFilter = schemeFilter;
    }

    public void setFilterField(FilterField filterField) {
        this.filterField = filterField;
    }

    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes;
    }

    public void setCompareTypeDtos(List<CompareTypeDto> compareTypeDtos) {
        this.compareTypeDtos = compareTypeDtos;
    }
}
