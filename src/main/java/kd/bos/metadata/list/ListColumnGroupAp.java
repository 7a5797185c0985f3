/*
 * The design-time group of list columns under one header; it builds the runtime ListColumnGroup
 * with its caption, alignment, visibility and header colour, and its children build the columns.
 */
package kd.bos.metadata.list;

import kd.bos.form.container.Container;
import kd.bos.list.ListColumnGroup;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

/**
 * Design-time group of list columns under one header; builds the runtime ListColumnGroup with the
 * runtime columns of its children.
 */
@SdkPublic
public class ListColumnGroupAp extends ContainerAp<ListColumnGroup> {

    private static final long serialVersionUID = 1L;

    @Override
    protected ListColumnGroup createRuntimeControl() {
        return new ListColumnGroup();
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        super.setRuntimeSimpleProperties(ctl);
        ListColumnGroup group = (ListColumnGroup) ctl;
        group.setName(getName());
        group.setTextAlign(getTextAlign());
        group.setVisible(getVisibleValue());
        group.setTableHeaderCellBackColor(getTableHeaderCellBackColor());
    }
}
