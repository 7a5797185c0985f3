// Stand-in for the platform's date format of a user: a date pattern.
package kd.bos.entity.format;

public class DateFormatObject {
    private final String dateFormat;
    private String timeArea;
    private String localeStr;

    public DateFormatObject(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setTimeArea(String timeArea) {
        this.timeArea = timeArea;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
    }
}
