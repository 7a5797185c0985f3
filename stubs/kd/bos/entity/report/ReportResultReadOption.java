// Stand-in for the platform's per-thread read option: whether reads of a report result apply its second-pass filter.
package kd.bos.entity.report;

public class ReportResultReadOption {
    private static final ThreadLocal<Boolean> READ_2ND_FILTER_DATA = ThreadLocal.withInitial(() -> Boolean.TRUE);

    public static void setRead2ndFilterData(boolean read) {
        READ_2ND_FILTER_DATA.set(read);
    }

    public static boolean isRead2ndFilterData() {
        return READ_2ND_FILTER_DATA.get();
    }
}
