/*
 * A plugin of a report form: the hooks ReportViewPluginProxy sends to the report's plugins, for the
 * query, columns, filters, formatting and export; AbstractReportFormPlugin implements each as a
 * no-op.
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
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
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

/**
 * Report form plugin: the hooks ReportViewPluginProxy sends to the plugins of a report form.
 * AbstractReportFormPlugin implements every hook as a no-op.
 */
public interface IReportFormPlugin extends IFormPlugin {

    void initDefaultQueryParam(ReportQueryParam queryParam);

    void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args);

    void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam);

    void packageData(PackageDataEvent packageDataEvent);

    void formatDisplayFilterField(FormatShowFilterEvent evt);

    /**
     * Returns false to cancel the query.
     */
    boolean verifyQuery(ReportQueryParam queryParam);

    void beforeQuery(ReportQueryParam queryParam);

    void afterQuery(ReportQueryParam queryParam);

    void afterCreateColumn(CreateColumnEvent event);

    void resetColumns(List<AbstractReportColumn> columns);

    void filterContainerSearchClick(FilterContainerSearchClickArgs args);

    void setOtherEntryFilter(FilterInfo filterInfo);

    void loadOtherEntryFilter(DynamicObject scheme);

    void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data,
            NumberFormatProvider numberFormatProvider);

    void afterSetModelValue(DynamicObject scheme);

    void setTreeReportList(TreeReportListEvent event);

    void setFlexProperty(FlexEvent event);

    void beforeCreateFilterInfo(CreateFilterInfoEvent event);

    void setSortAndFilter(List<SortAndFilterEvent> allColumns);

    void getComboItems(String fieldKey, List<ValueMapItem> items);

    void setFloatButtomData(List<SummaryEvent> summaryEvents);

    void setCellStyleRules(List<CellStyleRule> cellStyleRules);

    void setExcelName(List<String> list);

    void setMergeColums(List<String> columns);

    void setRowCellStyleEvent(List<RowCellStyle> rowCellStyle);

    /**
     * Returns the row count to show instead of the real one, or null to keep it.
     */
    Integer resetDataCount();

    void exportInitialize(ReportExportInitializeEvent event);

    void colHeadFilterClick(ColHeadFilterClickEvent event);
}
