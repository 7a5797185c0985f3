/*
 * Reads the rows of an export from the report model's cached result, page by page, and remembers
 * how far the reads got. An export that stops before the last row of the result stopped at its
 * row limit.
 */
package kd.bos.report.export;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.report.AbstractReportListModel;

/**
 * Export data provider that reads the cached report result.
 */
public class ExportDataFromCache {

    private final AbstractReportListModel model;

    /**
     * One past the last row any read returned.
     */
    private int readEnd = 0;

    public ExportDataFromCache(AbstractReportListModel model) {
        this.model = model;
    }

    public DynamicObjectCollection getRowData(int start, int length) {
        DynamicObjectCollection rows = model.getRowData(start, length);
        if (rows != null) {
            readEnd = Math.max(readEnd, start + rows.size());
        }
        return rows;
    }

    public boolean isExceededExportLimit() {
        return readEnd < model.getRowCount();
    }

    /**
     * Rows read from the cache are stored through the cache store, that is writeFile.
     */
    public boolean isWriteFileByRedis() {
        return true;
    }
}
