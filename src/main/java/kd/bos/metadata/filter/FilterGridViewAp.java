/*
 * Metadata for the common filter view of a filter panel. Its child Aps build the view's columns;
 * CustomFilterColumnAp children build common filter columns.
 */
package kd.bos.metadata.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.FilterGridView;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * 常用过滤视图
 */
public class FilterGridViewAp extends ContainerAp<FilterGridView> {

    private boolean newFilter;

    /**
     * Whether the designer laid the common filter out flat.
     */
    @SimplePropertyAttribute(name = "NewFilter")
    public boolean isNewFilter() {
        return this.newFilter;
    }

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }

    @Override
    protected FilterGridView createRuntimeControl() {
        return new FilterGridView();
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        super.setRuntimeSimpleProperties(ctl);
        ((FilterGridView) ctl).setNewFilter(isNewFilter());
    }
}
