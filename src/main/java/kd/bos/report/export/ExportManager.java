/*
 * Entry point of a report list's exports. Excel goes through LargeDataExcelExport, PDF through the
 * list's PDF exporter class.
 */
package kd.bos.report.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.ReportColumn;
import kd.bos.mvc.export.GridPdfExporter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportCommonUtils;
import kd.bos.report.ReportList;

/**
 * Exports a report list to Excel or PDF.
 */
public class ExportManager {

    private final ReportList reportList;

    public ExportManager(ReportList reportList) {
        this.reportList = reportList;
    }

    /**
     * Opens the export progress dialog, then returns where the file is, or "" when nothing was
     * exported; progress is set to 100 once a file is saved.
     */
    public String exportExcel() {
        AbstractReportListModel model = reportList.getAbstractReportModel();
        ReportCommonUtils.showExportProgress(reportList.getView(), null);
        String url = new LargeDataExcelExport(reportList).largeDataExportExcel();
        if (StringUtils.isNotBlank(url)) {
            reportList.getReportCache().setProgress(model.getPageId(), 100);
        }
        return url;
    }

    /**
     * Renders the visible columns the user may read and all rows of the result, and returns
     * where the file is.
     */
    public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
        AbstractReportListModel model = reportList.getAbstractReportModel();
        List<ReportColumn> columns = new ArrayList<>();
        for (ReportColumn col : reportList.getReportListProxy().getReportColumnList(
                reportList.getReportListProxy().getColumnList(model), true)) {
            if (reportList.hasReadFieldRight(col.getFieldKey())) {
                columns.add(col);
            }
        }
        DynamicObjectCollection rows = model.getRowData(0, model.getRowCount());
        String caption = reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
        GridPdfExporter exporter = (GridPdfExporter) TypesContainer.createInstance(reportList.getPdfExporter());
        return exporter.export(caption, columns, rows, info, columnSetting);
    }

    /**
     * Always false: nothing in this slice asks an export to stop.
     */
    public static boolean isStopExport(String pageId, String entityName) {
        return false;
    }
}
