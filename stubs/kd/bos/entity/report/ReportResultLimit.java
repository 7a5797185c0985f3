// Stand-in for the platform's row limit of a report result: the limit and whether the query passed it.
package kd.bos.entity.report;

public class ReportResultLimit {
    private final int limitCount;
    private final boolean exceedLimitCount;

    public ReportResultLimit(int limitCount, boolean exceedLimitCount) {
        this.limitCount = limitCount;
        this.exceedLimitCount = exceedLimitCount;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public boolean isExceedLimitCount() {
        return exceedLimitCount;
    }

    public boolean isExceedLimitCount(int count) {
        return exceedLimitCount && count >= limitCount;
    }
}
