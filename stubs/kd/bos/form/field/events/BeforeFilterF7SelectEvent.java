// Stand-in for the platform's event before a filter field's F7 list opens: listeners may cancel it,
// add filters, limit orgs or choose the list form and its parameters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent {
    private final String refEntityId;
    private final String refPropKey;
    private final boolean multi;
    private final String fieldName;
    private final Object[] selectedIds;
    private final List<QFilter> qfilters;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final Map<String, Object> customParams = new HashMap<>();
    private int rowIndex;
    private boolean cancel;
    private List<Long> orgIds;
    private Long useOrgId;
    private String billFormId;
    private String formId;

    public BeforeFilterF7SelectEvent(String refEntityId, String refPropKey, boolean multi, String fieldName,
            Object[] selectedIds, List<QFilter> qfilters) {
        this.refEntityId = refEntityId;
        this.refPropKey = refPropKey;
        this.multi = multi;
        this.fieldName = fieldName;
        this.selectedIds = selectedIds == null ? new Object[0] : selectedIds;
        this.qfilters = qfilters == null ? new ArrayList<>() : qfilters;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public String getRefPropKey() {
        return refPropKey;
    }

    public boolean isMulti() {
        return multi;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object[] getSelectedIds() {
        return selectedIds;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    // A new list each call: the field's own filters, then those the listeners added.
    public List<QFilter> getMergeQFilters() {
        List<QFilter> merged = new ArrayList<>(qfilters);
        merged.addAll(customQFilters);
        return merged;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
