/*
 * Keeps a report page's filter configuration as a JSON string in the form's page cache under one
 * fixed key. The getter turns that string back into a ReportFilterConfig, or gives null when
 * nothing is cached. The setter writes or clears the entry and also puts the same object on the
 * current query filter, so the cache and the live query stay in step.
 */
package kd.bos.report.filter;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportFilterConfig;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.report.IReportView;

/**
 * 报表过滤配置在页面缓存中的读取与保存
 */
public class ReportFilterConfigUtil {
	
	/**
	 * Both methods use this one key, so reads and writes must agree on it.
	 */
	private static final String BOS_REPORT_FILTER_CONFIG = "bos_report_filter_config";

	public static ReportFilterConfig getReportFilterConfig(IFormView formView) {
		String reportFilterConfigStr = formView.getPageCache().get(BOS_REPORT_FILTER_CONFIG);
		// An absent or empty entry gives null and no parse is attempted.
		if (StringUtils.isNotEmpty(reportFilterConfigStr)) {
			return SerializationUtils.fromJsonString(reportFilterConfigStr, ReportFilterConfig.class);
		}
		return null;
	}
	
	public static void cacheReportFilterConfig(IFormView formView, ReportFilterConfig reportFilterConfig) {
		// For a view that is not an IReportView nothing is cached, removed or set on the filter.
		if (formView instanceof IReportView) {
			IReportView reportView = (IReportView)formView;
			// A null config clears the entry, so a later read returns null.
			if (reportFilterConfig == null) {
				reportView.getPageCache().remove(BOS_REPORT_FILTER_CONFIG);
			}else {
				reportView.getPageCache().put(BOS_REPORT_FILTER_CONFIG, SerializationUtils.toJsonString(reportFilterConfig));
			}
			ReportQueryParam param = reportView.getQueryParam();
			// The live filter is updated even when the config is null, which detaches a cleared
			// config from it too; this is skipped while there is no query param or filter yet.
			if (param != null && param.getFilter() != null) {
				param.getFilter().setReportFilterConfig(reportFilterConfig);
			}
		}
	}
}
