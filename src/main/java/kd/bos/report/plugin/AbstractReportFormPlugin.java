/*
 * Gives report plugins a base class to extend: every report hook is implemented as a no-op, so a
 * subclass overrides only the events it needs. The report view proxy sends these hooks to each
 * registered plugin, and some defaults carry meaning there: verifyQuery returning true lets the
 * query proceed, and resetDataCount returning null leaves the row count unchanged. getView narrows
 * the inherited form view to the report view, and getQueryParam reads from it.
 */
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.ColHeadFilterClickEvent;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.CreateFilterInfoEvent;
import kd.bos.report.events.FlexEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.ReportExportInitializeEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPlugin;

/**
 * 报表扩展插件抽象类
 */
@SdkPlugin(name = "报表-运行时视图层-插件抽象基类")
public class AbstractReportFormPlugin extends AbstractFormPlugin implements IReportFormPlugin {

	/**
	 * Reads the parameters from the current report view on every call; nothing is held in this
	 * class.
	 */
	protected ReportQueryParam getQueryParam() {
		return getView().getQueryParam();
	}
	
	@Override
	public IReportView getView() {
		// The cast assumes the plugin is attached to a report view; on any other kind of view it
		// throws ClassCastException.
		return (IReportView)super.getView();
	}

	/**
	 * Declared here as protected rather than on the interface; the proxy in the same package calls
	 * it directly on AbstractReportFormPlugin instances, including script plugins unwrapped from a
	 * Proxy.
	 */
	protected void filterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {

	}

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {

	}

	@Override
	public void initDefaultQueryParam(ReportQueryParam queryParam) {

	}

	@Override
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {

	}

	@Override
	public void packageData(PackageDataEvent packageDataEvent) {

	}

	@Override
	public void formatDisplayFilterField(FormatShowFilterEvent evt) {

	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// True means this plugin does not block the query; the proxy cancels the query at the
		// first plugin that returns false.
		return true;
	}

	@Override
	public void beforeQuery(ReportQueryParam queryParam) {

	}

	@Override
	public void afterQuery(ReportQueryParam queryParam) {

	}

	@Override
	public void afterCreateColumn(CreateColumnEvent event) {

	}

	@Override
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {

	}

	@Override
	public void setOtherEntryFilter(FilterInfo filterInfo) {
	}

	@Override
	public void loadOtherEntryFilter(DynamicObject scheme) {

	}

	@Override
	public void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data,
			NumberFormatProvider numberFormatProvider) {
	}

	@Override
	public void afterSetModelValue(DynamicObject scheme) {

	}
	/**
	 * 树列表事件
	 * 
	 */
	@Override
	public void setTreeReportList(TreeReportListEvent event) {

	}
	
	@Override
	public void setFlexProperty(FlexEvent event) {
	}
	
	@Override
	public void beforeCreateFilterInfo(CreateFilterInfoEvent event) {
	}

	@Override
	public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
	}
	
	@Override
	public void getComboItems(String fieldKey,List<ValueMapItem> items){
		
	}
	
	/**
	 * 浮动合计设置事件
	 */
	@Override
	public void setFloatButtomData(List<SummaryEvent> summaryEvents){
		
	}
	
	/**
	 * 单元格样式规则设置事件
	 */
	@Override
	public void setCellStyleRules(List<CellStyleRule> cellStyleRules){
		
	}

	@Override
	public void setExcelName(List<String> list) {
		
	}

	@Override
	public void setMergeColums(List<String> columns) {
		
	}

	@Override
	public void resetColumns(List<AbstractReportColumn> columns) {
	}
	@Override
	public void setRowCellStyleEvent(List<RowCellStyle> rowCellStyle) {

	}

	@Override
	public Integer resetDataCount() {
		// Null means this plugin leaves the data count alone; the proxy keeps the last non-null
		// value any plugin returns.
		return null;
	}
	
	/**
	 * The proxy never calls this for plugins that are java.lang.reflect.Proxy instances.
	 */
	@Override
	@SdkInternal
	public void exportInitialize(ReportExportInitializeEvent event) {
		
	}

	@Override
	public void colHeadFilterClick(ColHeadFilterClickEvent event) {
	}
}
