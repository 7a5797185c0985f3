/*
 * The view of a report form: a form view that also gives its query parameters and whether it
 * queries asynchronously, and shows how far an export has got. The ReportView stand-in implements
 * it.
 */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

/**
 * View of a report form: a form view that also knows its query parameters, whether it queries
 * asynchronously, and how far an export has got.
 */
public interface IReportView extends IFormView {

    boolean isAsynQuery();

    ReportQueryParam getQueryParam();

    /**
     * Shows the export progress; the argument is the number of rows exported so far.
     */
    void setProgress(int progress);
}
