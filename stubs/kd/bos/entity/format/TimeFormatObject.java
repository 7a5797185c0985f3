// Stand-in for the platform's time format of a user: a time pattern.
package kd.bos.entity.format;

public class TimeFormatObject {
    private String timeFormat = "HH:mm:ss";

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
