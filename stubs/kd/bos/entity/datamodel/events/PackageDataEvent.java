// Stand-in for the platform's cell packaging event: a listener sees the column, row and value and
// may replace the formatted value or mark the cell as not linked or not merged.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private final Object value;
    private Object formatValue;
    private final List<String> noLinkKey = new ArrayList<>();
    private final List<String> noMergeKey = new ArrayList<>();
    private boolean cancel;

    public PackageDataEvent(Object column, DynamicObject rowData, Object value) {
        super(column);
        this.rowData = rowData;
        this.value = value;
        this.formatValue = value;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getValue() {
        return value;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public List<String> getNoLinkKey() {
        return noLinkKey;
    }

    public List<String> getNoMergeKey() {
        return noMergeKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
