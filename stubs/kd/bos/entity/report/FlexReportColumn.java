// Stand-in for the platform's flex report column: how a flex field splits into dimension columns.
package kd.bos.entity.report;

public class FlexReportColumn extends ReportColumn {
    private boolean needSplit;
    private String flexMaxShow = "40";
    private boolean defaultSplit;
    private boolean expandBaseProp;

    public FlexReportColumn() {
        setFieldType("flex");
    }

    public boolean isNeedSplit() {
        return needSplit;
    }

    public String getFlexMaxShow() {
        return flexMaxShow;
    }

    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public boolean isExpandBaseProp() {
        return expandBaseProp;
    }
}
