// Stand-in for the platform's time format of a user: a time pattern.
package kd.bos.entity.format;

public class TimeFormatObject {
    private String timeFormat = "HH:mm:ss";
    private String timeArea;
    private String localeStr;

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setTimeArea(String timeArea) {
        this.timeArea = timeArea;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
    }
}
