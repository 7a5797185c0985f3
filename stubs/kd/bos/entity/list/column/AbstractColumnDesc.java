// Stand-in for the platform's column descriptor used in field formatting: a column key and its property.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;

public abstract class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty property;
    private FormatObject userFormat;
    private String columnServiceName;

    protected AbstractColumnDesc(String key, IDataEntityProperty property) {
        this.key = key;
        this.property = property;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    protected FormatObject getUserFormat() {
        return userFormat;
    }

    public String getColumnServiceName() {
        return columnServiceName;
    }

    public void setColumnServiceName(String columnServiceName) {
        this.columnServiceName = columnServiceName;
    }
}
