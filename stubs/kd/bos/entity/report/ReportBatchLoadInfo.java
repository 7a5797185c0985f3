// Stand-in for the platform's progress of a by-batch report load.
package kd.bos.entity.report;

public class ReportBatchLoadInfo {
    private final int loadedRowCount;
    private final int estimateTotalRowCount;
    private final boolean allBatchLoaded;

    public ReportBatchLoadInfo(int loadedRowCount, int estimateTotalRowCount, boolean allBatchLoaded) {
        this.loadedRowCount = loadedRowCount;
        this.estimateTotalRowCount = estimateTotalRowCount;
        this.allBatchLoaded = allBatchLoaded;
    }

    public int getLoadedRowCount() {
        return loadedRowCount;
    }

    public int getEstimateTotalRowCount() {
        return estimateTotalRowCount;
    }

    public boolean isAllBatchLoaded() {
        return allBatchLoaded;
    }
}
