/*
 * Base of the condition columns of a filter panel. A column names one entity field; its
 * FilterField is resolved lazily against the entity type the grid view hands over, and it tells
 * the column's caption, control type, entry entity and the referenced base data. createColumn
 * builds the map the client renders the column from. The depend-field methods turn the values
 * already chosen for another field (an org, say) into QFilters that narrow the base data this
 * column offers; queryBaseDataCollections runs the type-ahead query over that base data.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.container.Container;
import kd.bos.list.ControlContext;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;

/**
 * 过滤列
 */
public class FilterColumn extends Container {

    private String fieldName;
    private LocaleString caption;
    /**
     * Set only when a caller fixes the control type; otherwise the filter field decides it.
     */
    private String type;
    private String entryEntity;
    private List<Object> defaultValues = new ArrayList<>();
    private boolean newAdded;
    private boolean forTempQuery;
    private boolean baseDataControl;
    private transient MainEntityType entityType;
    private final transient List<QFilter> dependQFilters = new ArrayList<>();

    protected transient FilterField filterField;
    protected transient ControlContext context;

    public FilterColumn() {
    }

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    @SimplePropertyAttribute(name = "FieldName")
    public String getFieldName() {
        return fieldName;
    }

    /**
     * A new name drops the resolved filter field, so the next read resolves the new one.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        this.filterField = null;
    }

    /**
     * Null while the name is blank, no entity type is set or the entity has no such field.
     */
    public FilterField getFilterField() {
        if (filterField == null && StringUtils.isNotBlank(fieldName) && getEntityType() != null) {
            filterField = FilterField.create(getEntityType(), fieldName);
        }
        return filterField;
    }

    public String getFilterFieldName() {
        FilterField field = getFilterField();
        return field == null ? fieldName : field.getFieldName();
    }

    public IDataEntityProperty getLatestParent() {
        FilterField field = getFilterField();
        return field == null ? null : field.getLatestParent();
    }

    @SimplePropertyAttribute(name = "DefaultValues")
    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues == null ? new ArrayList<>() : defaultValues;
    }

    /**
     * Falls back to the display name of the field's source property when no caption was set.
     */
    @SimplePropertyAttribute(name = "Caption")
    public LocaleString getCaption() {
        if (caption == null && getFilterField() != null && getFilterField().getSrcFieldProp() != null) {
            return getFilterField().getSrcFieldProp().getDisplayName();
        }
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The type set on the column wins; otherwise the filter field's type, and "text" without one.
     */
    public String getFilterControlType() {
        if (StringUtils.isNotBlank(type)) {
            return type;
        }
        FilterField field = getFilterField();
        return field == null ? "text" : field.getFilterControlType();
    }

    /**
     * Without an entry entity of its own, the column belongs to the entity that holds its field,
     * or to the main entity when the field is unknown.
     */
    public String getEntryEntity() {
        if (StringUtils.isNotBlank(entryEntity)) {
            return entryEntity;
        }
        FilterField field = getFilterField();
        if (field != null) {
            return field.getEntityKey();
        }
        return getEntityType() == null ? "" : getEntityType().getName();
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
        this.filterField = null;
    }

    public ControlContext getContext() {
        return context;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    public boolean isNewAdded() {
        return newAdded;
    }

    public void setNewAdded(boolean newAdded) {
        this.newAdded = newAdded;
    }

    public boolean isForTempQuery() {
        return forTempQuery;
    }

    public void setForTempQuery(boolean forTempQuery) {
        this.forTempQuery = forTempQuery;
    }

    public boolean isBaseDataControl() {
        return baseDataControl;
    }

    void setBaseDataControl(boolean baseDataControl) {
        this.baseDataControl = baseDataControl;
    }

    /**
     * Resolves the filter field and entry entity, then lets subclasses widen the field's compare
     * types. A named field the entity lacks is an error, except under a report view.
     */
    public void initProperties() {
        FilterField field = getFilterField();
        if (field == null) {
            if (StringUtils.isNotBlank(fieldName) && getEntityType() != null && !(getView() instanceof IReportView)) {
                throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{getEntityType().getName(),
                        String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]),
                                fieldName, "FIELDNOTEXISTS000010")});
            }
            return;
        }
        if (StringUtils.isBlank(entryEntity)) {
            entryEntity = field.getEntityKey();
        }
        addFieldCompareTypes();
    }

    /**
     * Completes a column added after initProperties, such as one a plugin put into the list.
     */
    void fixContext() {
        if (StringUtils.isBlank(entryEntity) && getFilterField() != null) {
            entryEntity = getFilterField().getEntityKey();
        }
    }

    protected void addFieldCompareTypes() {
    }

    /**
     * The compare types configured on the panel for this field name, in configuration order.
     */
    public Set<CompareType> getCustomCompareTypes() {
        Set<CompareType> compareTypes = new LinkedHashSet<>();
        if (context != null && context.getFieldCompareTypeMap() != null) {
            List<CompareType> configured = context.getFieldCompareTypeMap().get(getFieldName());
            if (configured != null) {
                compareTypes.addAll(configured);
            }
        }
        return compareTypes;
    }

    /**
     * {fieldName, fieldCaption, type, entryEntity}, plus entityId when the field refers to base
     * data or a bill.
     */
    public Map<String, Object> createColumn() {
        Map<String, Object> map = new HashMap<>(8);
        map.put("fieldName", getFieldName());
        map.put("fieldCaption", getCaption());
        map.put("type", getFilterControlType());
        map.put("entryEntity", getEntryEntity());
        String refEntityId = getRefEntityId();
        if (refEntityId != null) {
            map.put("entityId", refEntityId);
        }
        return map;
    }

    private String getRefEntityId() {
        IDataEntityProperty latestParent = getLatestParent();
        if (latestParent instanceof ItemClassProp) {
            return getItemClassTypeEntityId((ItemClassProp) latestParent);
        }
        if (latestParent instanceof IBasedataField) {
            return ((IBasedataField) latestParent).getBaseEntityId();
        }
        if (latestParent instanceof IRefBillField) {
            return ((IRefBillField) latestParent).getBillEntityId();
        }
        return null;
    }

    /**
     * The main org column is hidden while the list runs in single-org mode.
     */
    public boolean isNeedHideOrg() {
        return context != null && context.isSingleOrgMode() && getLatestParent() instanceof MainOrgProp;
    }

    /**
     * True when the root of the field name is one of the context's black-listed fields.
     */
    public boolean isBlackField() {
        if (context == null || context.getBlackFields() == null || fieldName == null) {
            return false;
        }
        return context.getBlackFields().contains(fieldName.split("\\.")[0]);
    }

    /**
     * False for custom columns that name no field of the entity.
     */
    public boolean isEntityField() {
        return StringUtils.isNotBlank(fieldName) && getFilterField() != null;
    }

    /**
     * A base data column whose base data has a main org depends on the main org of the entity:
     * the values chosen for that org limit the base data offered here.
     */
    List<DependField> getOrgDependField() {
        List<DependField> dependFields = new ArrayList<>(1);
        IDataEntityProperty latestParent = getLatestParent();
        if (!(latestParent instanceof IBasedataField) || getEntityType() == null) {
            return dependFields;
        }
        BasedataEntityType baseType = getBaseDataEntityType((IBasedataField) latestParent);
        String mainOrg = getEntityType().getMainOrg();
        String baseMainOrg = baseType == null ? null : baseType.getMainOrg();
        if (mainOrg != null && baseMainOrg != null && !mainOrg.equals(getFieldName())) {
            dependFields.add(new DependField(getFieldName(), mainOrg, baseMainOrg));
        }
        return dependFields;
    }

    /**
     * Null when the depend field is not on the entity, this column is no base data column, or its
     * base data lacks the join property.
     */
    QFilter getDependFilter(DependField dependField) {
        FilterField dependFilterField = FilterField.create(getEntityType(), dependField.getDependFieldName());
        IDataEntityProperty latestParent = getLatestParent();
        if (dependFilterField == null || !(latestParent instanceof IBasedataField)) {
            return null;
        }
        FilterField joinPropertyFilterField = FilterField.create(getBaseDataEntityType((IBasedataField) latestParent),
                dependField.getJoinPropertyName());
        if (joinPropertyFilterField == null) {
            return null;
        }
        return getDependFilter(dependField, dependFilterField, joinPropertyFilterField);
    }

    /**
     * Takes the compare type and values the context holds for the depend field; none gives null.
     */
    QFilter getDependFilter(DependField dependField, FilterField dependFilterField, FilterField joinPropertyFilterField) {
        ControlFilter controlFilter = context == null ? null
                : context.getControlFiltersMap().get(dependField.getDependFieldName());
        if (controlFilter == null || !(dependFilterField.getLatestParent() instanceof IBasedataField)) {
            return null;
        }
        return dependField.getDependFilter(dependFilterField, joinPropertyFilterField, controlFilter.getCompareType(),
                controlFilter.getValue(), getBaseDataEntityType((IBasedataField) dependFilterField.getLatestParent()),
                getEntityType());
    }

    void addDependQFilter(QFilter qFilter) {
        if (qFilter != null) {
            dependQFilters.add(qFilter);
        }
    }

    String getItemClassTypeEntityId(ItemClassProp itemClassProp) {
        return null;
    }

    /**
     * The referenced type of the property, or the registered type of its base entity id.
     */
    protected BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        if (basedataProp == null) {
            return null;
        }
        if (basedataProp.getComplexType() instanceof BasedataEntityType) {
            return (BasedataEntityType) basedataProp.getComplexType();
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(basedataProp.getBaseEntityId());
        return type instanceof BasedataEntityType ? (BasedataEntityType) type : null;
    }

    /**
     * The filters the reference-bill lookup of this column must keep: its depend filters.
     */
    public List<QFilter> getFilter0(RefBillProp refBillProp) {
        return new ArrayList<>(dependQFilters);
    }

    /**
     * Conditions of the page that narrow a reference-bill lookup; no page condition does here.
     */
    public List<QFilter> getFilterByRefBillField(RefBillProp refBillProp) {
        return new ArrayList<>(0);
    }

    /**
     * Rows (pk, number, name) of the column's base data that match the search key in number or
     * name, within the parameter's and the depend filters, ordered by number; at most the
     * parameter's top rows.
     */
    public DynamicObjectCollection queryBaseDataCollections(QueryLookUpdataParameter parameter) {
        IDataEntityProperty latestParent = getLatestParent();
        BasedataEntityType baseType = getBaseDataEntityType(
                latestParent instanceof IBasedataField ? (IBasedataField) latestParent : null);
        if (baseType == null) {
            return new DynamicObjectCollection();
        }
        List<String> searchFields = new ArrayList<>(2);
        searchFields.add(baseType.getNumberProperty());
        searchFields.add(baseType.getNameProperty());
        List<QFilter> filters = new ArrayList<>(parameter.getQFilters());
        filters.addAll(dependQFilters);
        QFilter searchFilter = BaseDataSearchHelper.getSearchFilter(parameter.getSearchKey(), searchFields, baseType.getName());
        if (searchFilter != null) {
            filters.add(searchFilter);
        }
        String selectFields = baseType.getPrimaryKey().getName() + "," + baseType.getNumberProperty() + ","
                + baseType.getNameProperty();
        return ORM.create().query(baseType.getName(), selectFields, filters.toArray(new QFilter[0]),
                baseType.getNumberProperty(), parameter.getTop());
    }

    /**
     * A plain column stands for itself; a flex column lists the columns it expands to.
     */
    public List<FilterColumn> getFilterColumns() {
        List<FilterColumn> filterColumns = new ArrayList<>(1);
        filterColumns.add(this);
        return filterColumns;
    }

    public void addFilterFields(Map<String, FilterField> filterFields) {
        FilterField field = getFilterField();
        if (field != null) {
            filterFields.put(field.getFieldName(), field);
        }
    }
}
