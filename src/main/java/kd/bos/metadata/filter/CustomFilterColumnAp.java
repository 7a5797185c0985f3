/*
 * Metadata for a filter column configured on the panel. Under the common filter view it builds a
 * CommonFilterColumn; FilterContainerAp builds the same Aps again, marked non-common, into the
 * scheme filter view, where they become CustomBaseDataSchemeFilterColumns. The must-input flag,
 * the default values and the base data entity (for columns without a field) go to the runtime
 * column.
 */
package kd.bos.metadata.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.CustomBaseDataSchemeFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.container.Container;

/**
 * 自定义过滤列
 */
public class CustomFilterColumnAp extends FilterColumnAp {

    private transient boolean commonFilterColumn = true;
    private boolean mustInput;
    private List<Object> defaultValues = new ArrayList<>();
    private String baseEntityId;

    public boolean isCommonFilterColumn() {
        return this.commonFilterColumn;
    }

    public void setCommonFilterColumn(boolean commonFilterColumn) {
        this.commonFilterColumn = commonFilterColumn;
    }

    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        return this.mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @SimplePropertyAttribute(name = "DefaultValues")
    public List<Object> getDefaultValues() {
        return this.defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues == null ? new ArrayList<>() : defaultValues;
    }

    @SimplePropertyAttribute(name = "BaseEntityId")
    public String getBaseEntityId() {
        return this.baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    protected FilterColumn createRuntimeControl() {
        return this.commonFilterColumn ? new CommonFilterColumn() : new CustomBaseDataSchemeFilterColumn();
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        super.setRuntimeSimpleProperties(ctl);
        FilterColumn column = (FilterColumn) ctl;
        column.setDefaultValues(new ArrayList<>(this.defaultValues));
        if (column instanceof CommonFilterColumn) {
            ((CommonFilterColumn) column).setMustInput(this.mustInput);
        } else {
            CustomBaseDataSchemeFilterColumn schemeColumn = (CustomBaseDataSchemeFilterColumn) column;
            schemeColumn.setMustInput(this.mustInput);
            schemeColumn.setBaseEntityId(this.baseEntityId);
        }
    }
}
