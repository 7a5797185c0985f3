/*
 * Approver list column for bills. addFieldSet registers an ApproverListField under the control
 * key, using the entity type's name and marking the column a header field when no entity name was
 * set. createColumn always marks the column as not sortable and, when columnFilter is on,
 * filterable as base data with compare operators from ListColumnCompareServiceHelper. The caption
 * is always approverColumnName, and the field key and list field key are both the control key.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ApproverListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.list.column.ListColumnComboItem;
import kd.bos.list.column.ListColumnCompare;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;

/**
 * 单据审批人列
 */
public class ApproverListColumn extends AbstractListColumn{

    /**
     * 审批人显示名称
     */
    private LocaleString approverColumnName;

    private static final String LIST_FIELD_KEY = "listFieldKey";

    /**
     * 列表过滤
     */
    private boolean columnFilter = false;

    /**
     * 审批人显示模式
     */
    private String showApproverType = "3";

    @SimplePropertyAttribute
    public LocaleString getApproverColumnName() {
        return approverColumnName;
    }

    public void setApproverColumnName(LocaleString approverColumnName) {
        this.approverColumnName = approverColumnName;
    }

    /**
     * 获取是否列表过滤
     *
     * @return 列表是否过滤
     */
    @SimplePropertyAttribute(name = "ColumnFilter")
    @DefaultValueAttribute("false")
    public boolean isColumnFilter() {
        return columnFilter;
    }

    /**
     * 设置是否列表过滤
     *
     * @param columnFilter 是否设置列表过滤
     */
    public void setColumnFilter(boolean columnFilter) {
        this.columnFilter = columnFilter;
    }

    /**
     * 获取审批人显示模式
     *
     * @return 审批人显示模式
     */
    @SimplePropertyAttribute(name = "ShowApproverType")
    public String getShowApproverType() {
        return showApproverType;
    }

    /**
     * 设置审批人显示模式
     *
     * @param showApproverType 审批人显示模式
     */
    public void setShowApproverType(String showApproverType) {
        this.showApproverType = showApproverType;
    }

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
        ApproverListField approverListField = new ApproverListField(getFieldKey());
        // A blank entity name means the column belongs to the main entity, so it becomes a header
        // field named after entityType.
        if (StringUtils.isBlank(this.getEntityName())) {
            this.setHeaderField(true);
            this.setEntityName(entityType.getName());
        }
        approverListField.setEntityName(this.getEntityName());
        approverListField.setShowApproverType(this.getShowApproverType());
        // Stored under the control key, replacing any field already set under that key.
        fieldSet.put(this.getKey(), approverListField);
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = super.createColumn(entityType);
        // 审批人列不支持排序，按设置决定是否支持过滤
        column.put("ln", true);
        // Sorting is always off, whatever the filter setting.
        column.put("sort", false);
        column.put("filter", isColumnFilter());
        // Only a filterable column is flagged as base data and given compare operators.
        if (isColumnFilter()) {
            column.put("isBaseData", true);
            setColumnCompareOperators(column);
        }
        return column;
    }

    private void setColumnCompareOperators(Map<String, Object> column) {
        ListColumnCompares listColumnCompares = ListColumnCompareServiceHelper.getListColumnCompares(ListColumnMeta.ApproverListColumn);
        // Skips a null result or one with no combo items, leaving "filterItems" out of the map.
        if (listColumnCompares != null && !CollectionUtils.isEmpty(listColumnCompares.getColumnComboItems())) {
            List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>(listColumnCompares.getColumnComboItems().size());
            for (ListColumnComboItem columnComboItem : listColumnCompares.getColumnComboItems()) {
                // Each combo item is cast to ListColumnCompare, so any other item type raises
                // ClassCastException.
                ListColumnCompare listColumnCompare = (ListColumnCompare) columnComboItem;
                // Copies id, name, value and input control type into a ListColumnCompareType, in
                // the order the helper returned them.
                listColumnCompareTypes.add(new ListColumnCompareType(listColumnCompare.getId(), listColumnCompare.getName(), listColumnCompare.getValue(), listColumnCompare.getInputCtlType()));
            }
            column.put("filterItems", listColumnCompareTypes);
        }
    }

    @Override
    public LocaleString getCaption() {
        // Ignores the caption set on the base class; a null approverColumnName gives a null header
        // in createColumn.
        return getApproverColumnName();
    }

    @Override
    protected String getFieldKey() {
        return this.key;
    }

    @Override
    public String getListFieldKey() {
        return getFieldKey();
    }

    @Override
    public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        Map<String, Object> listColumnConfigMap = super.getListColumnConfigMap(entityType);
        // Overwrites any list field key set by the parent class with the control key.
        listColumnConfigMap.put(LIST_FIELD_KEY, getFieldKey());
        return listColumnConfigMap;
    }
    /**
     * Always false, so field control rules never hide this column.
     */
    public boolean isCanNotRead(FieldControlRule fieldControlRule){
        return false;
    }

    @Override
    public List<Map<String, Object>> getSortSetting(MainEntityType entityType) {
        // An empty list gives no sort settings, matching the "sort" false written in createColumn.
        return new ArrayList<>(0);
    }
}
