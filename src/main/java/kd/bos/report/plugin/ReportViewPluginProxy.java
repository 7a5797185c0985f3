/*
 * Sends report-specific events to the form's plugin list by adding one fire or set method per
 * report hook to the form plugin proxy. Most methods hand a lambda to invokeReportFormMethod,
 * which walks plugIns in order and runs the lambda only for report plugins that pass the
 * isNotOverride check for the given method name and parameter types. Every plugin receives the
 * same event or list object, so changes made by one are visible to the next. A few methods differ:
 * query verification stops at the first veto, the data count keeps the last non-null answer,
 * filter-container init also reaches script plugins behind a Proxy, and export init skips proxies.
 */
package kd.bos.report.plugin;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Consumer;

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
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.ColHeadFilterClickEvent;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.CreateFilterInfoEvent;
import kd.bos.report.events.FlexEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.LoadUserGridConfigRowsEvent;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.events.ReportExportInitializeEvent;
import kd.bos.report.events.SaveUserGridConfigRowsEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.host.HostObjectUtil;

/**
 * 报表层插件代理类
 */
@ScriptDeprecated
@SdkPublic
public class ReportViewPluginProxy extends FormViewPluginProxy {
	
	/**
	 * The consumer runs only after both isNotOverride and the instanceof test pass, so the casts
	 * to IReportFormPlugin inside each caller's lambda cannot fail. Plugins run in list order, and
	 * an exception thrown by one stops the rest because nothing here catches it.
	 */
	private void invokeReportFormMethod(Consumer<IFormPlugin> consumer, String methodName, Class<?>... parameterTypes) {
		for (IFormPlugin pl:this.plugIns) {
			if (isNotOverride(pl.getClass(), methodName, parameterTypes) && pl instanceof IReportFormPlugin) {
				consumer.accept(pl);
			}
		}
	}

	/**
	 * 初始化缺省查询参数
	 * @param queryParam
	 */
	public void fireInitDefaultQueryParam(final ReportQueryParam queryParam) {
		// The name and type arguments are what isNotOverride is checked with, so they must be kept
		// in step with the method the lambda calls.
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).initDefaultQueryParam(queryParam), "initDefaultQueryParam", ReportQueryParam.class);
	}

	/**
	 * 过滤容器面板初始化
	 * @param contInitEvent
	 * @param queryParam
	 */
	public void fireFilterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {
		// A separate loop is needed because filterContainerInit is a protected method of
		// AbstractReportFormPlugin and not part of IReportFormPlugin, so the shared helper's cast
		// could not reach it.
		for (IFormPlugin plugin:this.plugIns) {
			if (isNotOverride(plugin.getClass(), "filterContainerInit", new Class[]{FilterContainerInitEvent.class, ReportQueryParam.class})
					&& plugin instanceof AbstractReportFormPlugin) {
				((AbstractReportFormPlugin)plugin).filterContainerInit(contInitEvent, queryParam);
			}else if (plugin instanceof Proxy) {
				Object reportFormPlugin = HostObjectUtil.getHostObject(plugin);
				if(reportFormPlugin instanceof AbstractReportFormPlugin) {
					((AbstractReportFormPlugin)reportFormPlugin).filterContainerInit(contInitEvent, queryParam);
				}
			}
		}
	}

	/**
	 * 过滤容器字段F7点击前插件触发
	 * @param args
	 */
	public void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).filterContainerBeforeF7Select(args), "filterContainerBeforeF7Select", BeforeFilterF7SelectEvent.class);
	}

	/**
	 * 格式化显示查询条件
	 * @param evt
	 */
	public void fireFormatDisplayFilterField(FormatShowFilterEvent evt) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).formatDisplayFilterField(evt), "formatDisplayFilterField", FormatShowFilterEvent.class);
	}

	/**
	 * 对查询条件进行校验
	 * @param evt
	 */
	public void fireVerifyQuery(QueryEvent evt) {
		// Unlike most hooks there is no isNotOverride check here, so every report plugin is asked.
		for(IFormPlugin pl : this.plugIns){
			if(pl instanceof IReportFormPlugin)
				if(! ((IReportFormPlugin)pl).verifyQuery(evt.getQueryParam())){
					// The first plugin returning false cancels the query, and the break keeps
					// later plugins from being consulted; with no report plugins the event stays
					// uncancelled.
					evt.setCancel(true);
					break;
				}
		}
	}

	/**
	 * 查询数据前
	 * @param queryParam
	 */
	public void fireBeforeQuery(ReportQueryParam queryParam) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).beforeQuery(queryParam), "beforeQuery", ReportQueryParam.class);
	}

	/**
	 * 查询数据后
	 * @param queryParam
	 */
	public void fireAfterQuery(ReportQueryParam queryParam) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).afterQuery(queryParam), "afterQuery", ReportQueryParam.class);
	}

	/**
	 * 处理查询出来的数据
	 * @param ctrlId
	 * @param rowData
	 * @param queryParam
	 */
	public void fireProcessRowData(String ctrlId, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		// ctrlId is passed on as the gridPK argument, and all plugins work on the same row
		// collection, so rows changed by one are seen by the next.
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).processRowData(ctrlId, rowData, queryParam),"processRowData",String.class,DynamicObjectCollection.class,ReportQueryParam.class);
	}

	/**
	 * 对查询出来的数据进行拼装
	 * @param packageDataEvent
	 */
	public void firePackageData(PackageDataEvent packageDataEvent) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).packageData(packageDataEvent), "packageData", PackageDataEvent.class);
	}

	/**
	 * 创建列后调用
	 * @param ctrlId
	 * @param columns
	 * @param queryParam
	 * @param otherParam
	 */
	public void fireAfterCreateColumn(final String ctrlId, final List<AbstractReportColumn> columns, final ReportQueryParam queryParam, final Object otherParam) {
		// One event is built and passed to every plugin in turn, so later plugins see what earlier
		// ones set on it.
		CreateColumnEvent event = new CreateColumnEvent(ctrlId, columns, queryParam, otherParam);
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).afterCreateColumn(event), "afterCreateColumn", CreateColumnEvent.class);
	}

	/**
	 * 动态列重置
	 * @param columns
	 */
	public void fireResetColumns(final List<AbstractReportColumn> columns){
		for(IFormPlugin plugin: this.plugIns){
			// The caller's list itself is passed, so plugins edit the columns in place and each
			// later plugin sees the earlier edits.
			if(isNotOverride(plugin.getClass(),"resetColumns",new Class[]{List.class})
					&& plugin instanceof IReportFormPlugin){
				((IReportFormPlugin)plugin).resetColumns(columns);
			}
		}
	}

	/**
	 * 过滤容器面板查询按钮点击事件触发
	 * @param args
	 */
	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).filterContainerSearchClick(args), "filterContainerSearchClick", FilterContainerSearchClickArgs.class);
	}

	/**
	 * 设置其他分录(面板形式)查询参数
	 * @param filterInfo
	 */
	public void fireSetOtherEntryFilter(FilterInfo filterInfo){
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setOtherEntryFilter(filterInfo), "setOtherEntryFilter", FilterInfo.class);

	}

	/**
	 * Dispatches setRowCellStyleEvent to the plugins; the list is shared, so styles added by one
	 * plugin remain for the next and for the caller.
	 */
	public void setRowStyles(List<RowCellStyle> rowCellStyles) {
		for(IFormPlugin plugin: this.plugIns){
			if(isNotOverride(plugin.getClass(),"setRowCellStyleEvent",new Class[]{List.class})
					&& plugin instanceof IReportFormPlugin){
				((IReportFormPlugin)plugin).setRowCellStyleEvent(rowCellStyles);
			}
		}
	}

	/**
	 * 加载其他分录(面板形式)查询参数
	 * @param scheme
	 */
	public void fireLoadOtherEntryFilter(final DynamicObject scheme){
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).loadOtherEntryFilter(scheme), "loadOtherEntryFilter", DynamicObject.class);
	}

	/**
	 * 导出数据前的预先处理
	 * @param exportColumns
	 * @param data
	 * @param numberFormatProvider
	 */
	public void firePreProcessExportData(List<AbstractReportColumn> exportColumns,DynamicObjectCollection data,NumberFormatProvider numberFormatProvider){
		// Plugins can change the export columns and data in place before export; each plugin gets
		// the same objects.
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).preProcessExportData(exportColumns,data,numberFormatProvider), "preProcessExportData", List.class, DynamicObjectCollection.class, NumberFormatProvider.class);
	}

	/**
	 * 加载方案后触发的事件
	 * @param scheme
	 */
	public void fireAfterSetModelValue(final DynamicObject scheme) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).afterSetModelValue(scheme),"afterSetModelValue", DynamicObject.class);
	}

	/**
	 * 设置树列表事件
	 * @param event
	 */
	public void setTreeReportList(TreeReportListEvent event) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setTreeReportList(event),"setTreeReportList", TreeReportListEvent.class);
	}
	
	/**
	 * 设置flex的属性事件
	 * @param event
	 */
	public void setFlexProperty(FlexEvent event) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setFlexProperty(event),"setFlexProperty", FlexEvent.class);
	}
	/**
	 * 表单过滤控件前置事件
	 * @param event 
	 * 
	 */
	public void fireBeforeCreateFilterInfo(CreateFilterInfoEvent event) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).beforeCreateFilterInfo(event),"beforeCreateFilterInfo", CreateFilterInfoEvent.class);
		
	}
	/**
	 * 排序过滤 事件
	 * @param allColumns 
	 * 
	 */
	public void setSortAndFilter(List<SortAndFilterEvent> allColumns){
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setSortAndFilter(allColumns),"setSortAndFilter", List.class);
	}
	
	/**
	 * 下拉列表选项处理函数
	 * @param fieldKey
	 * @param items
	 */
	public void getComboItems(String fieldKey,List<ValueMapItem> items){
		// Nothing is returned despite the name; plugins fill or change the items list in place,
		// and the caller reads it afterwards.
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).getComboItems(fieldKey,items),"getComboItems", String.class, List.class);
	}

	/**
	 * 浮动合计
	 * @param summaryEvents
	 */
	public void setFloatButtomData(List<SummaryEvent> summaryEvents){
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setFloatButtomData(summaryEvents),"setFloatButtomData", List.class);
	}
	
	/**
	 * 单元格规则
	 * 
	 */
	public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setCellStyleRules(cellStyleRules),"setCellStyleRules", List.class);
	}
	
	public void setExcelName(List<String> list) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setExcelName(list),"setExcelName", List.class);
	}
	
	public void setMergeColums(List<String> columns) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).setMergeColums(columns),"setMergeColums", List.class);
	}
	
	/**
	 * 导出初始化，代理插件不触发
	 */
	public void fireExportInitialize(ReportExportInitializeEvent event) {
		// Plugins that are java.lang.reflect.Proxy instances are skipped even when they pass the
		// helper's checks, as the note above states.
		invokeReportFormMethod(plugin->{
			if (!(plugin instanceof Proxy)) {
				((IReportFormPlugin)plugin).exportInitialize(event);
			}
		}, "exportInitialize", ReportExportInitializeEvent.class);
	}

	/**
	 * 列的表头过滤
	 * @param event
	 */
	public void fireColHeadFilterClick(ColHeadFilterClickEvent event) {
		invokeReportFormMethod(plugin->((IReportFormPlugin)plugin).colHeadFilterClick(event), "colHeadFilterClick", ColHeadFilterClickEvent.class);
	}

	/**实现扩展点返回非空，以最后一个插件返回的为准*/
	public Integer resetDataCount(){
		// Starts at null, so the caller gets null when no plugin supplies a value. For example,
		// three report plugins returning 10, null and 7 give 7, and returning 10, null, null gives
		// 10.
		Integer realDataCount = null;
		// No isNotOverride check is made here, so every report plugin is asked, in list order.
		for(IFormPlugin pl : this.plugIns){
			if(pl instanceof IReportFormPlugin){
				Integer count = ((IReportFormPlugin)pl).resetDataCount();
				if(count != null) realDataCount = count;
			}
		}
		return realDataCount;
	}

	public void fireLoadUserGridConfigRows(LoadUserGridConfigRowsEvent event) {
		// A plugin receives this event only if it is both an IReportFormPlugin, checked by the
		// helper, and an IReportFormUserGridConfigPlugin, checked here; implementing only the
		// latter is not enough.
		invokeReportFormMethod(plugin->{
			if (plugin instanceof IReportFormUserGridConfigPlugin) {
				((IReportFormUserGridConfigPlugin)plugin).loadUserGridConfigRows(event);
			}
		}, "loadUserGridConfigRows", LoadUserGridConfigRowsEvent.class);
	}
	
    public void fireSaveUserGridConfigRows(SaveUserGridConfigRowsEvent event) {
    	// Saving has the same double requirement as loading: the helper admits only report
    	// plugins, and the lambda only grid-config plugins.
    	invokeReportFormMethod(plugin->{
    		if (plugin instanceof IReportFormUserGridConfigPlugin) {
    			((IReportFormUserGridConfigPlugin)plugin).saveUserGridConfigRows(event);
			}
    	},  "saveUserGridConfigRows", SaveUserGridConfigRowsEvent.class);
	}
}
