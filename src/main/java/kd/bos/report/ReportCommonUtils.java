/*
 * Static helpers for report forms: they show a pending query message once, open the export
 * progress dialog, and read a list's total row count. showQueryMessage takes the message stored in
 * the report cache for the page, picks a display style from its show type, and clears it after
 * showing. Only when there is none does it fall back to a message on the cached query parameters.
 * getRowCount prefers a plugin-supplied count from the page cache. Failing that, it uses the batch
 * estimate for large data, or the list's own total otherwise.
 */
package kd.bos.report;

import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportMessage;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;

/**
 *  常用工具类
 */
@SdkInternal
public class ReportCommonUtils {
    public static final String BOS_FORM_CORE = "bos-form-core";
    private static final Log log = LogFactory.getLog(ReportCommonUtils.class);

    public static void showQueryMessage(IReportView view, IReportCache reportCache) {
        // The span is closed by try-with-resources. Any exception, including one thrown while
        // displaying, is logged as a warning and never reaches the caller.
        try (EntityTraceSpan span = EntityTracer.create("report", "ReportCommonUtils.showQueryMessage")) {
            if (view == null || reportCache == null)
                return;
            String pageId = view.getPageId();
            ReportMessage reportMessage = reportCache.getMessage(pageId);
            if (reportMessage != null && StringUtils.isNotEmpty(reportMessage.getContent())) {
                // A null or unrecognised show type falls through to the plain message branch.
                if (ReportMessage.ShowType.SHOW_ERROR_NOTIFICATION == reportMessage.getShowType())
                    view.showErrorNotification(reportMessage.getContent());
                else if (ReportMessage.ShowType.SHOW_TIP_NOTIFICATION == reportMessage.getShowType())
                    view.showTipNotification(reportMessage.getContent());
                else if (ReportMessage.ShowType.SHOW_ERROR_MESSAGE == reportMessage.getShowType())
                    view.showErrMessage(reportMessage.getContent(), reportMessage.getTitle());
                else
                    view.showMessage(reportMessage.getContent());
                // Cleared right after display, so the same message is shown only once.
                reportCache.setMessage(pageId, null);
            } else {
                // The query parameter message is checked only when there is no report message, so
                // one call never shows both.
                ReportQueryParam param = reportCache.getReportQueryParam(pageId);
                if (param != null && StringUtils.isNotEmpty(param.getMessage())) {
                    String message = param.getMessage();
                    param.setMessage(null);
                    // The cleared parameters are written back before showing, so a later call
                    // finds no message.
                    reportCache.setReportQueryParam(pageId, param);
                    view.showMessage(message);
                }
            }
        } catch (Exception e) {
            log.warn("showQueryMessage error", e);
        }
    }

    /**
     * 显示导出进度条
     */
    public static void showExportProgress(IFormView formView, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        // Opens the export progress form as a modal dialog. The caption is passed both as plain
        // text and as the localized object.
        showParameter.setFormId("bos_reportexportprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put("entitynumber", formView.getEntityId());
        showParameter
                .getCustomParams().put("entityname", formView.getFormShowParameter().getFormConfig().getCaption().toString());
        showParameter.getCustomParams()
                .put("entityname_LocaleString", formView.getFormShowParameter().getFormConfig().getCaption());
        showParameter.getCustomParams().put("ServiceAppId", formView.getFormShowParameter().getServiceAppId());
        // The caller's parameters are added last, so a same-named entry such as entitynumber
        // overrides the default set above.
        if (!CollectionUtils.isEmpty(customParams))
            showParameter.getCustomParams().putAll(customParams);
        formView.showForm(showParameter);
    }

    public static Integer getRowCount(IFormView view, String reportListKey) {
        // Stays 0 when the control is missing, when a cast fails, or when any step throws, because
        // the catch returns records unchanged.
        int records = 0;
        try {
            ReportList reportList = (ReportList) view.getControl(reportListKey);
            if (reportList != null) {
                // Same key as ReportAsyncTotalLoader's resetDataCount prefix. A plugin-supplied
                // count wins over both sources below, and a non-numeric value throws into the
                // catch, giving 0.
                String resetDataCountStr = view.getPageCache().get(String.format("bos_%s_resetDataCount", reportList.getKey()));
                if(StringUtils.isNotBlank(resetDataCountStr)){
                    records = Integer.parseInt(resetDataCountStr);
                    return records;
                }
                boolean largeData = reportList.getReportCache().isLargeData(view.getPageId());
                // For large data only the batch loader's estimate is used. If the model or task
                // result is not of the batch kind, or has no load info, the count stays 0.
                if (largeData) {
                    if (reportList.getReportModel() instanceof AbstractReportListModel) {
                        AbstractReportListModel reportListModel = (AbstractReportListModel) reportList.getReportModel();
                        if (reportListModel.getReportTaskResult() instanceof ReportByBatchTaskResult
                                && ((ReportByBatchTaskResult) reportListModel.getReportTaskResult()).getBatchLoadInfo() != null) {
                            records = ((ReportByBatchTaskResult) reportListModel.getReportTaskResult()).getBatchLoadInfo()
                                    .getEstimateTotalRowCount();
                        }
                    }
                } else {
                    // Without large data, the list's own total record count is returned.
                    records = reportList.getTotalRecords();
                }
            }
        } catch (Exception e) {
            log.warn("getRowCount error", e);
        }
        return records;
    }
}
