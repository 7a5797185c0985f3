// Stand-in for the platform's report exception: a message and how the page shows it.
package kd.bos.entity.report;

public class ReportException extends RuntimeException {
    private final ShowType showType;

    public ReportException(ShowType showType, String message) {
        super(message);
        this.showType = showType;
    }

    public ShowType getShowType() {
        return showType;
    }

    public enum ShowType {
        SHOW_MESSAGE, SHOW_TIP_NOTIFICATION, SHOW_NOTIFICATION_MSG
    }
}
