// Stand-in for the platform's date-time column description: a date column's values as text in the user's date pattern.
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.DateProp;

public class DateTimeColumnDesc extends AbstractColumnDesc {
    private final boolean dateOnly;

    public DateTimeColumnDesc(String key, IDataEntityProperty property) {
        super(key, property);
        this.dateOnly = property instanceof DateProp;
    }

    public DateFormat getDateFormat() {
        FormatObject format = getUserFormat();
        String date = format != null && format.getDateFormat() != null ? format.getDateFormat().getDateFormat() : "yyyy-MM-dd";
        if (dateOnly) {
            return new SimpleDateFormat(date);
        }
        String time = format != null && format.getTimeFormat() != null ? format.getTimeFormat().getTimeFormat() : "HH:mm:ss";
        return new SimpleDateFormat(date + " " + time);
    }

    // A date is shown as text in the column's date format.
    @Override
    public Object getValue(DynamicObject row) {
        Object value = super.getValue(row);
        return value instanceof Date ? getDateFormat().format((Date) value) : value;
    }
}
