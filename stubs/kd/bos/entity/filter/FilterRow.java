// Stand-in for the platform's filter row: brackets, field, compare type, values and the logic that joins it to the next row.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class FilterRow {
    private final MainEntityType mainType;
    private final FilterField filterField;
    private final CompareType compareType;
    private final List<String> value;
    private String left;
    private String right;
    private int logic;
    private boolean needParse = true;

    public FilterRow(MainEntityType mainType, FilterObject filterObject, FilterField filterField, String left,
            CompareType compareType, List<String> value, String right, int logic) {
        this.mainType = mainType;
        this.filterField = filterField;
        this.left = left == null ? "" : left;
        this.compareType = compareType;
        this.value = value == null ? new ArrayList<>() : value;
        this.right = right == null ? "" : right;
        this.logic = logic;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public List<String> getValue() {
        return value;
    }

    public String getLeft() {
        return left;
    }

    void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    void setRight(String right) {
        this.right = right;
    }

    public int getLogic() {
        return logic;
    }

    void setLogic(int logic) {
        this.logic = logic;
    }

    public boolean isNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }
}
