// Stand-in for the platform's by-batch report result: an in-memory result whose rows are all loaded.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportByBatchTaskResult extends ReportTaskResult {
    public ReportByBatchTaskResult(List<AbstractReportColumn> columns, DynamicObjectCollection rows, List<String> columnNames) {
        super(columns, rows, columnNames);
    }

    public ReportBatchLoadInfo getBatchLoadInfo() {
        return new ReportBatchLoadInfo(getTotalCount(), getTotalCount(), true);
    }

    public int getRowCount() {
        return getTotalCount();
    }
}
