/*
 * Exports a report's result as one or more xlsx files in rounds. largeDataExportExcel loops and
 * calls largeDataExportExcelPerBatch once per round. Each call fills a new streaming workbook, up
 * to the per-sheet row cap, in page-size reads from an ExportDataFromCache provider, then stores
 * the workbook and returns its url. The outer loop adds up the rows, updates progress, and ends at
 * the row limit, when all batches are loaded and read, on a stop request or on failure. At the end
 * the collected urls are saved as one result. The fields exportRowCount, exportDataProvider and
 * exportInitializeEvent are shared by both methods.
 */
package kd.bos.report.export;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.sdk.annotation.SdkInternal;

import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class LargeDataExcelExport extends AbstractReportExport {

	// The report list supplies the model, view, cache and exporter class name that every later
	// step uses.
	public LargeDataExcelExport(ReportList reportList) {
		super();
		this.reportList = reportList;
	}

    // Returns the saved result url. Returns "" when the export is stopped, when a round reports a
    // handled failure, or when no rows were exported.
    @SdkInternal
    public String largeDataExportExcel() {

        // Runs before any round, because each round reads its merge rules and page size from
        // exportInitializeEvent.
        exportInitialize();
        
        AbstractReportListModel listModel = reportList.getAbstractReportModel();
        
        ReportByBatchTaskResult reportTaskResult = (ReportByBatchTaskResult) listModel.getReportTaskResult();

        List<AbstractReportColumn> columns = getReportListProxy().getColumnList(listModel);

        List<ReportColumn> cols = reportListProxy.getReportColumnList(columns, true);

        // The same map object goes to getExportColumn here and later to every round's exporter and
        // getFlexSplitColumns, so all workbooks share it.
        Map<String, Boolean> map = new HashMap<>();

        List<AbstractReportColumn> exportColumns = getExportColumn(columns, map);

        int maxExportSize = getMaxExportSize(null);

        ThreadCache.put("bos_report_limit_type", "largeDataExport");

        // 当前已经导出的行数
        exportRowCount = 0;
        boolean isLast = false;

        // startIndex is the first row the next workbook reads, and it moves forward by the rows
        // written each round; batchCount numbers the files.
        int startIndex = 0;
        int batchCount = 0;
        List<String> urls = new ArrayList<>(10);
        String title = reportList.getView().getFormShowParameter().getFormConfig().getCaption()
                .getLocaleValue();
        String fileName = getFilename(title);
        exportDataProvider = new ExportDataFromCache(listModel);
        do {
            try {
            	// Checked before every workbook. A stop request ends the export with "" and does
            	// not return the urls of workbooks already written.
            	if(ExportManager.isStopExport(reportList.getView().getPageId(), reportList.getModel().getDataEntityType().getName())) {
            		return "";
            	}
                String fileNameBatch = fileName;
                // The first file keeps the base name and later ones get a suffix, for example
                // report, then report_1 and report_2.
                if (batchCount > 0) {
                    fileNameBatch = fileName + "_" + batchCount;
                }
                reportList.getReportCache().setProgress(listModel.getPageId(), 5);

                ReportBatchQueryInfo byBatchInfo = reportListProxy.getByBatchInfo();
                int maxExcelRows = byBatchInfo.getMaxExcelRowCountPerSheet();
                ThreeTuple<Boolean, String, Integer> r = largeDataExportExcelPerBatch(listModel,
                        byBatchInfo, columns, cols, exportColumns, map, startIndex, maxExcelRows,
                        exportRowCount, fileNameBatch);
                // item1 is success, item2 is the url or an error text, and item3 is the number of
                // rows written in this round.
                if (r.item1) {
                    int lastRowCountExport = r.item3;
                    exportRowCount += lastRowCountExport;
                    if (StringUtils.isNotBlank(r.item2)) {
                        urls.add(r.item2);
                    }
                    // For example, with 250000 rows all loaded and a cap of 100000, the third
                    // round has startIndex 200000 and writes 50000 rows, which reaches 250000 and
                    // ends the loop. While batches are still loading, a short workbook does not
                    // end the loop.
                    if (exportRowCount >= maxExportSize || (reportTaskResult.getBatchLoadInfo().isAllBatchLoaded()
                            && (startIndex + lastRowCountExport >= reportTaskResult.getRowCount()))) {
                        // 已经达到限制条数不继续
                        isLast = true;
                    }
                    // Advances by the rows written, so the next workbook starts at the first
                    // row not yet exported.
                    startIndex += lastRowCountExport;

                    // 根据预估总行数、已导出的行数设置短进度条
                    int total = reportTaskResult.getBatchLoadInfo().getEstimateTotalRowCount();
                    if (total > 0) {
                        // For example, 30000 exported out of an estimated 120000 gives 25. An
                        // estimate at or below the real count can give 100 or more, which is
                        // shown as 99, and the last round also shows 99 instead of 100.
                        int progress = (exportRowCount * 100) / total;
                        if(progress >= 100) {
                            progress = 99;
                        }
                        // 如果已经加载完全部批次，进度条设置为99，避免计算进度不准的情况下，进度条直接100%
                        if (isLast) {
                            progress = 99;
                        }
                        reportList.getReportCache().setProgress(listModel.getPageId(), progress);
                    }
                    batchCount++;
                } else {
                    // 错误信息
                    if (StringUtils.isNotBlank(r.item2)) {
                        // When the round returned no message, it has already shown its own
                        // notification, so the export just returns "".
                        throw new KDException(r.item2);
                    }
                    return "";
                }
            } catch (KDBizException e) {
                throw e;
            } catch (Exception e) {
                isLast = true;
                log.error(e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        } while (!isLast);

        // Nothing was written, so the user gets a tip and no file is saved.
        if (exportRowCount == 0) {
        		String sError = ResManager.loadKDString("暂无数据，请先进行查询再尝试导出。",
        				"ReportList_0", "bos-form-core");
            showNotification(sError, ReportException.ShowType.SHOW_TIP_NOTIFICATION);
            return "";
        }

        ReportResultLimit resultLimit = listModel.getReportCache()
                .getReportResultLimit(getPageId(listModel.getPageId()), listModel.getCtrlId());
        // If either the data provider or the cached result limit reports that the limit was
        // exceeded, a message is cached for the page. The partial export is still saved and
        // returned.
        if (exportDataProvider.isExceededExportLimit()
                || (resultLimit != null && resultLimit.isExceedLimitCount())) {
            log.info("获取数据超过限制行数，limitCount={}", maxExportSize);
            reportList.getReportCache().setException(reportList.getView().getPageId(),
                    new ReportException(ReportException.ShowType.SHOW_MESSAGE, String.format(ResManager
                    		.loadKDString("本次导出超行数上限（%1$s万行），\r\n%2$s万行内数据导出成功，超出部分未导出。",
                            "DataExcelExport_0", "bos-form-core"), maxExportLimit, maxExportLimit)));
        }
        // The urls of all rounds are saved together under the base file name, without a suffix.
        return saveExportFileAsUrl(fileName, urls, false);

    }

    // Returns (true, url, rows) on success, with an empty url when no rows were read. Returns
    // (false, null, 0) after notifying the user that every column is hidden or that a cell is too
    // long for Excel.
    @SdkInternal
    protected ThreeTuple<Boolean, String, Integer> largeDataExportExcelPerBatch(
            AbstractReportListModel listModel, ReportBatchQueryInfo byBatchInfo,
            List<AbstractReportColumn> columns, List<ReportColumn> cols,
            List<AbstractReportColumn> exportColumns, Map<String, Boolean> map, int startIndex,
            int excelMaxrow, int exportedRowCount, String fileName) {
        SXSSFWorkbook wb = null;
        try {
            int rowCount = 0;
            // The exporter class is looked up by name from the report list, and each workbook gets
            // a new instance.
            IExporter<AbstractReportColumn> exporter = (IExporter<AbstractReportColumn>) Class
                    .forName(reportList.getExcelExporter()).newInstance();

            // A window of -1 turns off automatic flushing in SXSSF, so rows stay in memory until
            // flushRows is called after each read.
            wb = new SXSSFWorkbook(-1);
            // Sets POI's temp file strategy for the whole process so that streaming temp files are
            // created with File.createTempFile in the default temp directory.
            TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy() {
                public File createTempFile(String prefix, String suffix) throws IOException {
                    return File.createTempFile(prefix, suffix);
                }
            });

            SXSSFSheet sheet = wb.createSheet("sheet1");
            exporter.setWb(wb);
            exporter.setCaption(reportList.getView().getFormShowParameter().getFormConfig()
                    .getCaption().getLocaleValue());
            exporter.setSearchCondition(reportList.getView().getPageCache().get("searchCondition"));
            exporter.setMap(map);
            exporter.setSheetName("sheet1");
            exporter.setMergeColumnRules(exportInitializeEvent.getMergeColumnRules());
            // 写入数据集数据的行数
            int size = exportInitializeEvent.getExportPageSize();

            // For example, a cap of 25000 with a page size of 10000 gives 3 reads with hasMod set,
            // and the last read asks for 5000 rows. A cap of 20000 gives 2 full reads.
            int times = excelMaxrow / size;
            boolean hasMod = false;
            if (0 != excelMaxrow % size) {
                times += 1;
                hasMod = true;
            }
            exporter.setSize(size);
            boolean isFlexFieldSplit = false;
            List<AbstractReportColumn> flexSplitColumns = new ArrayList<>();
            for (int i = 0; i < times; ++i) {
                exporter.setLoopTimes(i);
                int rowSize = size;
                if (i == times - 1 && hasMod) {
                    rowSize = excelMaxrow - i * size;
                }
                // Reads are contiguous: read i starts at startIndex + i * size.
                DynamicObjectCollection data = getExportDataProvider(listModel).getRowData(
                        startIndex + i * size, rowSize);
                // An empty or null read ends this workbook early.
                if (data == null || data.size() == 0) {
                    sheet.flushRows();
                    break;
                }
                NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(data, cols);
                listModel.preProcessExportData(exportColumns, data, numberFormatProvider);
                // The flex split columns are worked out once per workbook, on the first read that
                // has data, and reused for the later reads.
                if (!isFlexFieldSplit) {
                    // 获取参数 字段是为了导出时查询弹性域字段的字段名
                    flexSplitColumns = getFlexSplitColumns(exportColumns, map);
                    exporter.setReportList(reportList);
                    isFlexFieldSplit = true;
                }
                exporter.export(flexSplitColumns, data, numberFormatProvider);
                rowCount += data.size();
                sheet.flushRows();
                // 设置导出进度展示
                IReportView reportView = (IReportView) reportList.getView();
                // The progress shown counts the rows exported before this read, not the rows just
                // written.
                reportView.setProgress(exportedRowCount + i * size);

                // A read shorter than the page size means the data has run out.
                if (data.size() < size) {
                    break;
                }
            }
            // Receives the planned number of reads, even when the loop ended early.
            endExport(exporter, times);
            String url = "";
            // A workbook with no rows is not stored, and its url stays "".
            if (rowCount > 0) {
                // The data provider decides whether the file is written through writeFile or to
                // the attachment file service.
                if (getExportDataProvider(listModel).isWriteFileByRedis()) {
                    url = writeFile(wb, fileName);
                } else {
                    String path = getExportFilePath(fileName + ".xlsx");
                    url = writeFile2AttachmentFileService(wb, fileName + ".xlsx", path);
                }
            }
            return new ThreeTuple<>(true, url, rowCount);
        } catch (KDBizException e) {
            throw e;
        } catch (KDException e) {
            // 给用户提示处理
            if (e.getErrorCode().equals(BosErrorCode.reportHeadEmpty)) {
            	String sError = ResManager.loadKDString("报表字段全部隐藏时，无法导出。",
       				"ReportList_2", "bos-form-core");
                showNotification(sError,
                        ReportException.ShowType.SHOW_NOTIFICATION_MSG);
                return new ThreeTuple<>(false, null, 0);
            } else if (e.getErrorCode().equals(BosErrorCode.paramError)) {
                showNotification(ResManager.loadKDString(
                        "检测到单元格字符超出Excel限制，导出失败。", "GridExcelExporter_2", "bos-form-mvc"),
                        ReportException.ShowType.SHOW_NOTIFICATION_MSG);
                return new ThreeTuple<>(false, null, 0);
            }
            // Any other KDException is rethrown as a system error that keeps its message.
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError);
        } finally {
            // Removes the SXSSF temporary files on every path.
            if (wb != null) {
                wb.dispose();
            }
        }

    }

    // Reads the cached result limit for the model's page and control, and returns false when none
    // is cached.
    private boolean isExceedLimitCount() {
        AbstractReportListModel reportModel = reportList.getAbstractReportModel();
        ReportResultLimit limit = reportModel.getReportCache().getReportResultLimit(
                reportModel.getPageId(), reportModel.getCtrlId());
        if (limit != null) {
            return limit.isExceedLimitCount();
        }
        return false;
    }
}
