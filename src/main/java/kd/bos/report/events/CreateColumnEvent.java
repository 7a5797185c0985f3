/*
 * Carries the columns of a report list after they were created, so a plugin can add, remove or
 * change them in place through afterCreateColumn. The same event object goes to every plugin.
 */
package kd.bos.report.events;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.sdk.annotation.SdkPublic;

/**
 * Event fired after the report columns are created.
 */
@SdkPublic
public class CreateColumnEvent implements Serializable {

    private static final long serialVersionUID = -2236409657356710385L;
    private String ctrlId;
    private List<AbstractReportColumn> columns;
    private ReportQueryParam queryParam;
    private Object otherParam;

    /**
     * Keeps the caller's column list itself, so plugin edits reach the report list.
     */
    public CreateColumnEvent(String ctrlId, List<AbstractReportColumn> columns, ReportQueryParam queryParam,
            Object otherParam) {
        this.ctrlId = ctrlId;
        this.columns = columns;
        this.queryParam = queryParam;
        this.otherParam = otherParam;
    }

    public String getCtrlId() {
        return ctrlId;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public Object getOtherParam() {
        return otherParam;
    }
}
