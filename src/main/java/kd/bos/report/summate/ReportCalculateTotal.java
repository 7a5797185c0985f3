/*
 * Computes the floating total row of a report list when the client asks for it (async totals).
 * It sums, over all rows of the model's result, every decimal column marked for summary that the
 * user may read, read in pages of 10000 rows. The row is keyed by field key, with the total label
 * under fseq, cached as JSON under "bottomData:<control key>" (which bindData sends again on
 * paging) and pushed to the client with setFloatButtomData. Without summary columns the cached row
 * is removed and nothing is pushed.
 */
package kd.bos.report.summate;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IClientViewProxy;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;

/**
 * Floating total calculator of a report list.
 */
public class ReportCalculateTotal {

    private static final int PAGE_SIZE = 10000;

    private final ReportList reportList;

    private final IClientViewProxy clientViewProxy;

    public ReportCalculateTotal(ReportList reportList, IClientViewProxy clientViewProxy) {
        this.reportList = reportList;
        this.clientViewProxy = clientViewProxy;
    }

    public void getSumData() {
        AbstractReportListModel model = reportList.getAbstractReportModel();
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (ReportColumn col : reportList.getReportColumnList(model.getColumns())) {
            if (col instanceof DecimalReportColumn && ((DecimalReportColumn) col).getSummary() == 1
                    && reportList.hasReadFieldRight(col.getFieldKey())) {
                sums.put(col.getFieldKey(), BigDecimal.ZERO);
            }
        }
        String cacheKey = String.format("%s:%s", "bottomData", reportList.getKey());
        if (sums.isEmpty()) {
            reportList.getView().getPageCache().remove(cacheKey);
            return;
        }
        int rowCount = model.getRowCount();
        for (int start = 0; start < rowCount; start += PAGE_SIZE) {
            DynamicObjectCollection rows = model.getRowData(start, Math.min(PAGE_SIZE, rowCount - start));
            if (rows == null || rows.isEmpty()) {
                break;
            }
            for (DynamicObject row : rows) {
                for (Map.Entry<String, BigDecimal> sum : sums.entrySet()) {
                    Object value = row.get(sum.getKey());
                    if (value instanceof Number) {
                        sum.setValue(sum.getValue().add(new BigDecimal(value.toString())));
                    }
                }
            }
        }
        Map<String, Object> sumData = new LinkedHashMap<>();
        sums.forEach((key, sum) -> sumData.put(key, sum.toPlainString()));
        sumData.put("fseq", ResManager.loadKDString("合计", "ReportList_9", "bos-form-core"));
        reportList.getView().getPageCache().put(cacheKey, SerializationUtils.toJsonString(sumData));
        clientViewProxy.invokeControlMethod(reportList.getKey(), "setFloatButtomData", new Object[]{sumData});
    }
}
