// Stand-in for the platform's result of formatting one cell: the export data, whether a listener cancelled it, and the keys not to link.
package kd.bos.form.field.format;

import java.util.List;

import kd.bos.entity.list.FormatFieldData;

public class FieldFormatResult {
    private final FormatFieldData formatFieldData;
    private final boolean cancel;
    private List<String> noLinkKey;

    public FieldFormatResult(FormatFieldData formatFieldData, boolean cancel) {
        this.formatFieldData = formatFieldData;
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setNoLinkKey(List<String> noLinkKey) {
        this.noLinkKey = noLinkKey;
    }
}
