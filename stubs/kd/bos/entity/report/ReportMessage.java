// Stand-in for the platform's report message: text shown once after a query, and how it is shown.
package kd.bos.entity.report;

public class ReportMessage {
    private final String content;
    private final String title;
    private final ShowType showType;

    public ReportMessage(String content, String title, ShowType showType) {
        this.content = content;
        this.title = title;
        this.showType = showType;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public ShowType getShowType() {
        return showType;
    }

    public enum ShowType {
        SHOW_MESSAGE, SHOW_TIP_NOTIFICATION, SHOW_ERROR_NOTIFICATION, SHOW_ERROR_MESSAGE
    }
}
