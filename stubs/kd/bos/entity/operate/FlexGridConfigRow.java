// Stand-in for the platform's flex grid configuration row: split settings of one flex column, sent to the grid config dialog as JSON.
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

public class FlexGridConfigRow {
    private String fieldKey;
    private int flexMaxSize;
    private Boolean defaultSplit;
    private int flexSplit;
    private List<GridConfigurationRow> children = new ArrayList<>();

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getFlexMaxSize() {
        return flexMaxSize;
    }

    public void setFlexMaxSize(int flexMaxSize) {
        this.flexMaxSize = flexMaxSize;
    }

    public Boolean getDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(Boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }

    public int getFlexSplit() {
        return flexSplit;
    }

    public void setFlexSplit(int flexSplit) {
        this.flexSplit = flexSplit;
    }

    public List<GridConfigurationRow> getChildren() {
        return children;
    }

    public void setChildren(List<GridConfigurationRow> children) {
        this.children = children;
    }
}
