// Stand-in for the platform's column descriptor used in field formatting: a column key and its property.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;

public abstract class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty property;
    private FormatObject userFormat;
    private String columnServiceName;
    private final Map<String, Object> formatParams = new HashMap<>();

    protected AbstractColumnDesc(String key, IDataEntityProperty property) {
        this.key = key;
        this.property = property;
    }

    public String getFieldKey() {
        return key;
    }

    public IDataEntityProperty getFieldProp() {
        return property;
    }

    // The row's value of the column's field; a dotted key reads through references.
    public Object getValue(DynamicObject row) {
        return row.get(key);
    }

    // The stand-in's columns format alike for the list and for export descriptions.
    public void setFormaType(int formaType) {
    }

    public Map<String, Object> getFormatParams() {
        return formatParams;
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
