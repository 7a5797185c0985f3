/*
 * Base of the report exporters. It holds the state one export shares between its rounds (the
 * report list, its proxy, the rows exported so far, the data provider, the plugin's initialize
 * event and the row limit) and the steps around writing a workbook: plugin initialisation, the
 * columns to export, the file name, and storing the files. Files are written under the system
 * temp folder, each in its own new directory so that the user-facing name is kept, and the url
 * returned is the file's path.
 */
package kd.bos.report.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportException;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.bos.report.events.ReportExportInitializeEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.report.proxy.ReportListProxy;

/**
 * Base class of report exports.
 */
public abstract class AbstractReportExport {

    protected static final Log log = LogFactory.getLog(AbstractReportExport.class);

    /**
     * Rows one export may write when no other limit is given: 100 ten-thousands.
     */
    private static final int DEFAULT_MAX_EXPORT_SIZE = 1000000;

    protected ReportList reportList;

    protected ReportListProxy reportListProxy;

    protected int exportRowCount;

    protected ExportDataFromCache exportDataProvider;

    protected ReportExportInitializeEvent exportInitializeEvent;

    /**
     * The row limit in ten-thousands, as the limit message shows it; set by getMaxExportSize.
     */
    protected int maxExportLimit;

    protected ReportListProxy getReportListProxy() {
        if (reportListProxy == null) {
            reportListProxy = reportList.getReportListProxy();
        }
        return reportListProxy;
    }

    /**
     * Creates the initialize event with an empty merge rule list and lets the report plugins set
     * the merge rules and the page size.
     */
    protected void exportInitialize() {
        exportInitializeEvent = new ReportExportInitializeEvent(new ArrayList<>(10));
        FormViewPluginProxy pluginProxy = reportList.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).fireExportInitialize(exportInitializeEvent);
        }
    }

    /**
     * Returns copies of the columns without the leaf columns that are hidden or that the user may
     * not read, and without groups left empty. Every leaf key is recorded in the map, true when
     * the column is left out.
     */
    protected List<AbstractReportColumn> getExportColumn(List<AbstractReportColumn> columns, Map<String, Boolean> map) {
        List<AbstractReportColumn> exportColumns = new ArrayList<>(columns.size());
        for (AbstractReportColumn column : columns) {
            AbstractReportColumn copy = SerializationUtils.clone(column);
            if (keepExportable(copy, map)) {
                exportColumns.add(copy);
            }
        }
        return exportColumns;
    }

    private boolean keepExportable(AbstractReportColumn column, Map<String, Boolean> map) {
        if (column instanceof ReportColumn) {
            ReportColumn col = (ReportColumn) column;
            boolean leftOut = col.isHide() || !reportList.hasReadFieldRight(col.getFieldKey());
            map.put(col.getFieldKey(), leftOut);
            return !leftOut;
        }
        if (column instanceof ReportColumnGroup) {
            List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();
            children.removeIf(child -> !keepExportable(child, map));
            return !children.isEmpty();
        }
        return false;
    }

    /**
     * Returns the row limit of one export, the given size when it is positive and the default
     * otherwise, and keeps it in ten-thousands in maxExportLimit.
     */
    protected int getMaxExportSize(Integer maxSize) {
        int size = maxSize == null || maxSize <= 0 ? DEFAULT_MAX_EXPORT_SIZE : maxSize;
        maxExportLimit = size / 10000;
        return size;
    }

    /**
     * The first non-blank name a report plugin sets wins over the title; characters a file name
     * cannot hold become "_".
     */
    protected String getFilename(String title) {
        List<String> names = new ArrayList<>(1);
        FormViewPluginProxy pluginProxy = reportList.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setExcelName(names);
        }
        String name = title;
        for (String n : names) {
            if (StringUtils.isNotBlank(n)) {
                name = n;
                break;
            }
        }
        if (StringUtils.isBlank(name)) {
            name = reportList.getView().getEntityId();
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * The page whose cached result limit the export reads; the view's page when none is given.
     */
    protected String getPageId(String pageId) {
        return StringUtils.isBlank(pageId) ? reportList.getView().getPageId() : pageId;
    }

    protected void showNotification(String message, ReportException.ShowType showType) {
        IFormView view = reportList.getView();
        if (showType == ReportException.ShowType.SHOW_TIP_NOTIFICATION) {
            view.showTipNotification(message);
        } else if (showType == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
            view.showErrorNotification(message);
        } else {
            view.showMessage(message);
        }
    }

    protected ExportDataFromCache getExportDataProvider(AbstractReportListModel listModel) {
        if (exportDataProvider == null) {
            exportDataProvider = new ExportDataFromCache(listModel);
        }
        return exportDataProvider;
    }

    /**
     * Copies the columns and splits their flex columns into dimension columns the way the grid
     * does; the hidden dimension columns stay in the list marked hidden.
     */
    protected List<AbstractReportColumn> getFlexSplitColumns(List<AbstractReportColumn> exportColumns,
            Map<String, Boolean> map) {
        List<AbstractReportColumn> columns = new ArrayList<>(exportColumns.size());
        exportColumns.forEach(col -> columns.add(SerializationUtils.clone(col)));
        boolean hasFlex = getReportListProxy().getReportColumnList(columns, true).stream()
                .anyMatch(col -> "flex".equals(col.getFieldType()));
        if (hasFlex) {
            reportList.getFlexColumnSplitService().splitFlextColumn(columns);
        }
        return columns;
    }

    /**
     * Called once a workbook has received all its reads.
     */
    protected void endExport(IExporter<AbstractReportColumn> exporter, int times) {
        log.info("report export: workbook of {} written in at most {} reads", exporter.getClass().getName(), times);
    }

    /**
     * Stores the workbook as fileName.xlsx and returns its url.
     */
    protected String writeFile(SXSSFWorkbook wb, String fileName) {
        String name = fileName + ".xlsx";
        return writeFile2AttachmentFileService(wb, name, getExportFilePath(name));
    }

    /**
     * Returns a path for the file in a new directory under the system temp folder.
     */
    protected String getExportFilePath(String fileName) {
        try {
            return Files.createTempDirectory("report-export-").resolve(fileName).toString();
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    /**
     * Writes the workbook to the path and returns the path as the url.
     */
    protected String writeFile2AttachmentFileService(SXSSFWorkbook wb, String fileName, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            wb.write(out);
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
        return path;
    }

    /**
     * Returns the url of the saved result: a single file is returned as it is unless alwaysZip is
     * set, several files are put into fileName.zip. No file gives "".
     */
    protected String saveExportFileAsUrl(String fileName, List<String> urls, boolean alwaysZip) {
        if (urls.isEmpty()) {
            return "";
        }
        if (urls.size() == 1 && !alwaysZip) {
            return urls.get(0);
        }
        String path = getExportFilePath(fileName + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            byte[] buffer = new byte[8192];
            for (String url : urls) {
                File file = new File(url);
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
        return path;
    }
}
