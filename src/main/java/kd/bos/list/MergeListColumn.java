/*
 * A list column that shows several child columns in one cell under one header; it can be sorted and
 * filtered only through the child field named by sortFilterField, and MergeListColumnAp builds it.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.control.Control;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.sdk.annotation.SdkPublic;

/**
 * List column that shows several child columns in one cell under one header. It can be sorted
 * and filtered only through the child field named by sortFilterField; its client map carries the
 * children's maps under "items".
 */
@SdkPublic
public class MergeListColumn extends AbstractListContainerColumn {

    private String sortFilterField;
    private boolean noDisplayScaleZero;
    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    public void setSortFilterField(String sortFilterField) {
        this.sortFilterField = sortFilterField;
    }

    /**
     * Passed on to decimal child columns when the column is built.
     */
    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listeners) {
        this.listColumnCompareTypesSetListeners = listeners;
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = super.createColumn(entityType);
        for (Control item : getItems()) {
            if (item instanceof ListColumn) {
                ((ListColumn) item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
            }
            if (item instanceof DecimalListColumn) {
                ((DecimalListColumn) item).setNoDisplayScaleZero(noDisplayScaleZero);
            }
        }
        column.put("items", createColumns(entityType, getDecimalFieldMap()));
        boolean orderAndFilter = StringUtils.isNotBlank(sortFilterField);
        column.put("sort", orderAndFilter);
        column.put("filter", orderAndFilter);
        if (orderAndFilter) {
            column.put("sortFilterField", sortFilterField.replace('.', '_'));
        }
        return column;
    }

    /**
     * Registers the fields of every child column; the merge column takes the entity of its first
     * child that has one.
     */
    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
            boolean isListShowParameter, boolean isLookUp) {
        for (Control item : getItems()) {
            if (!(item instanceof IListColumn)) {
                continue;
            }
            IListColumn child = (IListColumn) item;
            if (child.getContext() == null && getContext() != null) {
                child.setContext(new ListColumnContext(getContext().getCanNotReadFields(),
                        getContext().getBlackFields(), getContext().isSingleOrgMode()));
            }
            child.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
            if (StringUtils.isBlank(getEntityName()) && StringUtils.isNotBlank(child.getEntityName())) {
                setEntityName(child.getEntityName());
                setHeaderField(child.isHeaderField());
            }
        }
    }
}
