// Stand-in for the platform's column descriptor used in field formatting: a column key and its property, reading a row's value.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;

public abstract class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty property;
    private FormatObject userFormat;
    private String columnServiceName;
    private Map<String, Object> formatParams = new HashMap<>();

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

    // The stand-in's columns format alike for the list and for export descriptions.
    public void setFormaType(int formaType) {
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

    // The user's list options (zero display and the like) change no text these columns give.
    public void setListUserOption(ListUserOption listUserOption) {
    }

    public Map<String, Object> getFormatParams() {
        return formatParams;
    }

    public void setFormatParams(Map<String, Object> formatParams) {
        this.formatParams = formatParams;
    }

    // A queried row holds the column under its key with dots as underscores; an entity row holds
    // it under the dotted path.
    public Object getValue(DynamicObject row) {
        String alias = key.replace('.', '_');
        return row.getDataEntityType().getProperty(alias) != null ? row.get(alias) : row.get(key);
    }
}
