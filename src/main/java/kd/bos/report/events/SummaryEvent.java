/*
 * The total of one summary column, handed to setFloatButtomData in a list. The source value is the
 * raw total and the format value is what the grid shows; a plugin may change the format value,
 * which ReportList then writes back into the summary row.
 */
package kd.bos.report.events;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Floating total of one report column.
 */
@SdkPublic
public class SummaryEvent implements Serializable {

    private static final long serialVersionUID = 3964385063627829015L;
    private String columnName;
    private Object srcSummaryValue;
    private Object formatSummaryValue;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getSrcSummaryValue() {
        return srcSummaryValue;
    }

    public void setSrcSummaryValue(Object srcSummaryValue) {
        this.srcSummaryValue = srcSummaryValue;
    }

    public Object getFormatSummaryValue() {
        return formatSummaryValue;
    }

    public void setFormatSummaryValue(Object formatSummaryValue) {
        this.formatSummaryValue = formatSummaryValue;
    }
}
