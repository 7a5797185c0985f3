// Stand-in for the platform's report column group: a header over child columns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportColumnGroup extends AbstractReportColumn {
    private String fieldKey;
    private List<AbstractReportColumn> children = new ArrayList<>();
    private String textAlign = "default";
    private String tableHeaderCellBackColor;
    private boolean groupCollapsible;
    private boolean groupDefaultCollapse;
    private boolean merge;
    private boolean headerMerge;

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> col = new HashMap<>();
        col.put("header", getCaption());
        if (fieldKey != null) {
            col.put("dataIndex", fieldKey.replace(".", "_"));
        }
        col.put("text-align", textAlign);
        List<Map<String, Object>> items = new ArrayList<>(children.size());
        boolean visible = false;
        for (AbstractReportColumn child : children) {
            Map<String, Object> item = child.createColumn();
            visible = visible || !Boolean.FALSE.equals(item.get("visible"));
            items.add(item);
        }
        col.put("visible", visible);
        col.put("children", items);
        return col;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractReportColumn> children) {
        this.children = children;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public boolean isGroupCollapsible() {
        return groupCollapsible;
    }

    public boolean isGroupDefaultCollapse() {
        return groupDefaultCollapse;
    }

    public boolean isMerge() {
        return merge;
    }

    public boolean isHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(boolean headerMerge) {
        this.headerMerge = headerMerge;
    }
}
