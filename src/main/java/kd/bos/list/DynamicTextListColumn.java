/*
 * Builds one column whose text is composed from several fields. Each ListFieldMeta key resolves
 * either to the sibling column in the parent with that list field key or to a temporary
 * DecimalListColumn or ListColumn, which registers its ListField. The collected fields and the
 * format expression are then stored as a DynamicTextListField under this column's own key. The
 * first resolved field sets the entity name and header flag, with the main entity as fallback.
 * Sorting and filtering are off, and config maps report this column's key as listFieldKey.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.permission.api.FieldControlRule;
import kd.sdk.annotation.SdkPublic;

/**
 * 动态文本列，将多个字段按格式表达式组合后显示在同一列中
 */
@SdkPublic
public class DynamicTextListColumn extends AbstractListColumn {
	/**
	 * The order of this list is the order in which fields are passed to the DynamicTextListField.
	 */
	List<ListFieldMeta> listFieldMetas = new ArrayList<>();
    String formatExpression;

    @CollectionPropertyAttribute(collectionItemPropertyType = ListFieldMeta.class)
    public List<ListFieldMeta> getListFieldMetas() {
        return listFieldMetas;
    }

    public void setListFieldMetas(List<ListFieldMeta> listFieldMetas) {
        this.listFieldMetas = listFieldMetas;
    }


    @SimplePropertyAttribute
    public String getFormatExpression() {
        return formatExpression;
    }

    public void setFormatExpression(String formatExpression) {
        this.formatExpression = formatExpression;
    }

    public DynamicTextListColumn() {
    }

    public DynamicTextListColumn(String key, LocaleString caption, List<ListFieldMeta> listFieldMetas, String formatExpression) {
        this.key = key;
        this.setCaption(caption);
        this.listFieldMetas = listFieldMetas;
        this.formatExpression = formatExpression;
    }

    protected String getBizType() {
        return "largeText";
    }

    /**
     * Scans the parent's items in order and returns the first list column whose list field key
     * equals the given key, or null if none matches.
     */
    private IListColumn getListColumn(String key) {
        for (Control item : getParent().getItems()) {
            if (item instanceof IListColumn && ((IListColumn) item).getListFieldKey() != null && ((IListColumn) item).getListFieldKey().equals(key)) return ((IListColumn) item);
        }
        return null;
    }

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
        // 把所有的字段都放入到字段集合
        List<ListField> listFields = new ArrayList<>(10);
        for (ListFieldMeta listFieldMeta : this.getListFieldMetas()) {
        	String key = listFieldMeta.getKey();
        	// Keys already in the set are not registered again; only the lookup below runs for
        	// them.
        	if (!fieldSet.containsKey(listFieldMeta.getKey())) {
                // 放入字段集合中
                IListColumn listColumn = this.getListColumn(listFieldMeta.getKey());
                if (listColumn != null) {
                    listColumn.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
                    if (listColumn instanceof AbstractListColumn) {
                    	// A sibling column may register its field under its own field key rather
                    	// than the meta key, so lookup switches to that key.
                    	key = ((AbstractListColumn)listColumn).getFieldKey();
                    }
                }else {
                	FilterField filterField = FilterField.create((MainEntityType) entityType, listFieldMeta.getKey());
                    // 字段不存在需要抛出异常
                    if (filterField == null)throw new KDBizException(BosErrorCode.fieldNotExist, entityType.getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), listFieldMeta.getKey(), "FIELDNOTEXISTS000017"));
                    // Amount and quantity fields get a DecimalListColumn, so their mask, format
                    // and control fields are merged as for a numeric column.
                    if (filterField.getFieldProp() instanceof AmountProp || filterField.getFieldProp() instanceof QtyProp) {
                    	listColumn = new DecimalListColumn();
                    }else {
                    	listColumn = new ListColumn();
                    }
                    listColumn.setListFieldKey(listFieldMeta.getKey());
                    // The context is set before addFieldSet because the temporary column is not
                    // part of the parent and gets nothing else.
                    listColumn.setContext(this.getContext());
                    listColumn.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
                }
                
            }
        	// The lookup can be null when a column skipped registration, for example for a detail
        	// entry excluded from the list; such fields are left out of the composite.
        	ListField listField = fieldSet.get(key);
            if (listField != null && StringUtils.isBlank(this.getEntityName()))
            {
                // A field counts as a header field when its parent is not an entry type.
                this.setHeaderField(!(listField.getSrcFieldProp().getParent() instanceof EntryType));
                this.setEntityName(listField.getSrcFieldProp().getParent().getName());
            }
            if (listField != null) listFields.add(listField);
        }

        // Fallback when no component resolved to a field: treat the column as a header field of
        // the main entity.
        if (StringUtils.isBlank(this.getEntityName()))
        {
            this.setHeaderField(true);
            this.setEntityName(entityType.getName());
        }
        DynamicTextListField dynamicTextListField = new DynamicTextListField(this.getKey(), listFields, this.formatExpression);
        dynamicTextListField.setEntityName(getEntityName());
        fieldSet.put(this.getKey(), dynamicTextListField);
    }

    @Override
    protected String getFieldKey() {
        // The composite is stored under the column key, so the field key is that key rather than a
        // list field key.
        return this.key;
    }

    public boolean isCanNotRead(FieldControlRule fieldControlRule) {
        for (ListFieldMeta listFieldMeta : this.getListFieldMetas()) {
            // Only the part before the first dot is checked, so "material.name" tests "material".
            // One unreadable component makes the whole column unreadable.
            if (fieldControlRule.getCanNotReadFields().contains(listFieldMeta.getKey().split("\\.")[0])) return true;
        }
        return false;
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> ctl = super.createColumn(entityType);
        // The shown value is composed from several fields, so the client may neither sort nor
        // filter on it.
        ctl.put("sort", false);
        ctl.put("filter", false);
        return ctl;
    }

    @Override
    public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        Map<String, Object> listColumnConfigMap = super.getListColumnConfigMap(entityType);
        listColumnConfigMap.put("listFieldKey", this.getKey());
        return listColumnConfigMap;
    }

    @Override
    public Map<String, Object> getFactoryConfigColumnSetting() {
        Map<String, Object> factoryConfigColumnSetting = super.getFactoryConfigColumnSetting();
        factoryConfigColumnSetting.put("listFieldKey", this.getKey());
        return factoryConfigColumnSetting;
    }

    @Override
    public List<Map<String, Object>> getSortSetting(MainEntityType entityType) {
        // Returns an empty, fresh list on every call, so this column never adds a sort.
        return new ArrayList<>(0);
    }
}
