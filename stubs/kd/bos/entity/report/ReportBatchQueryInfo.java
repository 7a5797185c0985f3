// Stand-in for the platform's large-data (by batch) query settings of a report; off unless set.
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportBatchQueryInfo implements Serializable {
    private boolean largeData;
    private int maxExcelRowCountPerSheet = 1000000;

    public boolean isLargeData() {
        return largeData;
    }

    public void setLargeData(boolean largeData) {
        this.largeData = largeData;
    }

    public int getMaxExcelRowCountPerSheet() {
        return maxExcelRowCountPerSheet;
    }
}
