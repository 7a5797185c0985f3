// Stand-in for the platform's report cache: query parameters, results and messages per page and report control.
package kd.bos.entity.report;

public interface IReportCache {
    ReportQueryParam getReportQueryParam(String pageId);

    void setReportQueryParam(String pageId, ReportQueryParam param);

    ReportTaskParam getReportTaskParam(String pageId, String ctrlId);

    void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param);

    ReportTaskResult getReportTaskResult(String pageId, String ctrlId);

    void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result);

    ReportResultLimit getReportResultLimit(String pageId, String ctrlId);

    void setReportResultLimit(String pageId, String ctrlId, ReportResultLimit limit);

    boolean isLargeData(String pageId);

    String getExcptionMsg(String pageId);

    void setException(String pageId, ReportException exception);

    ReportMessage getMessage(String pageId);

    void setMessage(String pageId, ReportMessage message);

    void setProgress(String pageId, int progress);
}
