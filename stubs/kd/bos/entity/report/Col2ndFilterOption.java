// Stand-in for the platform's second-pass header filter and sort over a cached report result.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Col2ndFilterOption implements Serializable {
    private final List<Map<String, List<Object>>> filterItemInfos = new ArrayList<>();
    private String[] orderbys;
    private TreeDataMode col2ndResultMode = TreeDataMode.TREE;
    private boolean only2ndFilter;
    private boolean baseCol2FilterResult;

    /**
     * Filter items are maps {FieldName:[key], Compare:[compare type id], Value:[values]}; order
     * bys read "field asc" or "field desc".
     */
    public Col2ndFilterOption(List<Map<String, List<Object>>> filterItemInfos, String[] orderbys) {
        if (filterItemInfos != null) {
            this.filterItemInfos.addAll(filterItemInfos);
        }
        this.orderbys = orderbys;
    }

    public List<Map<String, List<Object>>> getFilterItemInfos() {
        return filterItemInfos;
    }

    public void addFilterItemInfo(Map<String, List<Object>> item) {
        filterItemInfos.add(item);
    }

    public boolean removeFilterItemInfo(String fieldName) {
        return filterItemInfos.removeIf(item -> fieldName.equals(String.valueOf(item.get("FieldName").get(0))));
    }

    public String[] getOrderbys() {
        return orderbys;
    }

    public void setOrderbys(String[] orderbys) {
        this.orderbys = orderbys;
    }

    public TreeDataMode getCol2ndResultMode() {
        return col2ndResultMode;
    }

    public void setCol2ndResultMode(TreeDataMode col2ndResultMode) {
        this.col2ndResultMode = col2ndResultMode;
    }

    public void setOnly2ndFilter(boolean only2ndFilter) {
        this.only2ndFilter = only2ndFilter;
    }

    public void setBaseCol2FilterResult(boolean baseCol2FilterResult) {
        this.baseCol2FilterResult = baseCol2FilterResult;
    }
}
