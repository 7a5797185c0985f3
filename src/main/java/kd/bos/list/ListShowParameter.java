/*
 * The parameters of a list form to open: the bill it lists, the lookup and selection settings and
 * the filters the list starts with. ShowFormHelper builds them for F7 lists.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Parameters of a list form to open: the bill it lists, lookup and selection settings and the
 * filters the list starts with.
 */
public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private String billFormId;
    private boolean lookUp;
    private int f7Style;
    private boolean multiSelect;
    private boolean showTitle = true;
    private boolean hasRight;
    private boolean showUsed;
    private boolean showApproved;
    private boolean f7ClickByFilter;
    private boolean mustInput;
    private Long useOrgId;
    private Object[] selectedRows;
    private SelectedRowCondition selectedRowCondition;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
