/*
 * Models one condition column of a scheme filter and builds the map the client uses to render it.
 * initProperties and fixContext fill the column's state: its combo items, its list of compare
 * types and the entity id of a referenced basic data or bill field. In list views,
 * addFieldCompareTypes can first widen the compare types held on the shared FilterField.
 * createColumn then reads this state, drops group 14 compare types for date-time fields, picks an
 * "inCompareId" and lets basic data or bill fields add their own settings. Depend filters take
 * their compare type and values from the context's control filters, or else from the selected main
 * org ids.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 方案过滤列
 */
@SdkPublic
public class SchemeFilterColumn extends FilterColumn {

    /**
     * Sent unchanged as "items"; initProperties fills it from the filter field only while it is
     * empty, so items set earlier are kept.
     */
    private List<ComboItem> comboItems = new ArrayList<>(); // 下拉选项列表
    /**
     * Only initCompareTypes fills this list, and it appends without clearing, so each call adds
     * the field's types again.
     */
    private List<CompareType> compareTypes = new ArrayList<>(); // 比较类型列表
    /**
     * Resolved once by initialEntityId while empty; getItemClassTypeEntityId falls back to it.
     */
    private String entityId;
    private String defaultCompareType;
    /**
     * Copied into the "id" entry of the column map; when null the entry is left out.
     */
    private List<String> idValues;
    /**
     * Written to the column map only when true, so a missing "mustInput" key means false.
     */
    private boolean mustInput; // 必要字段

    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean value) {
        this.mustInput = value;
    }
    public SchemeFilterColumn() {
    }

    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }

    @SimplePropertyAttribute
    public String getDefaultCompareType() {
        return defaultCompareType;
    }

    /**
     * 设置默认比较类型
     *
     * @param defaultCompareType 默认比较类型
     */
    @SdkInternal
    public void setDefaultCompareType(String defaultCompareType) {
        this.defaultCompareType = defaultCompareType;
    }

    /**
     * 获取下拉列表选项
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class)
    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    void setIdValues(List<String> idValues) {
        this.idValues = idValues;
    }

    /**
     * Later puts overwrite earlier ones, so the order of steps decides the final "compareGroupId"
     * and "inCompareId" values.
     */
    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        if (isMustInput()) {
            map.put("mustInput", isMustInput());
        }
        FilterField myFilterField = getFilterField();
        if (myFilterField != null) {
            map.put("compareGroupId", myFilterField.getCompareGroupID());
        }

        map.put("items", comboItems);

        List<CompareType> clientCompareTypes = null;
        // For date-time fields only the client copy is filtered: entries with group id 14 are
        // dropped and ",14" is cut from the group string, so "1,9,14" becomes "1,9". The field's
        // compareTypes list keeps them.
        if (this.getFilterField() != null && this.getFilterField().getFieldProp() instanceof DateTimeProp) {
            clientCompareTypes = new ArrayList<CompareType>(this.compareTypes.size());
            for (CompareType compareType : this.compareTypes) {
                if (compareType.getGroupId() != 14)
                    clientCompareTypes.add(compareType);
            }
            if (myFilterField != null && myFilterField.getCompareGroupID() != null) {
                map.put("compareGroupId", myFilterField.getCompareGroupID().replace(",14", ""));
            }
        } else {
            clientCompareTypes = this.compareTypes;
        }
        List<CompareTypeDto> compareTypeDtos = FilterUtil.getCompareTypeDtos(clientCompareTypes);
        map.put("compareTypes", compareTypeDtos);

        map.put("defaultCompareType", defaultCompareType);
        // A new list is built so the map does not share the defaults list held by the column.
        map.put("defaultValues", new ArrayList<>(super.getDefaultValues()));
        if (idValues != null) {
            map.put("id", new ArrayList<>(idValues));
        }

        // Text sources set LIKE and decimal sources set NUMBERBETWEEN, replacing the field's
        // default multi compare type. That default is used only when it is not "0". Privacy fields
        // skip the text and decimal overrides.
        if (null != getFilterField() && !"0".equals(getFilterField().getDefaultMultiCompareTypeId()))
            map.put("inCompareId", getFilterField().getDefaultMultiCompareTypeId());

        if (null != getFilterField() && getFilterField().getSrcFieldProp() instanceof TextProp && !(getFilterField().getSrcFieldProp() instanceof PrivacyProp))
            map.put("inCompareId", CompareTypeEnum.LIKE.getId());
        if (null != getFilterField() && getFilterField().getSrcFieldProp() instanceof DecimalProp && !(getFilterField().getSrcFieldProp() instanceof PrivacyProp))
            map.put("inCompareId", CompareTypeEnum.NUMBERBETWEEN.getId());

        // The hook receives the unfiltered compareTypes but the DTOs built from the filtered list.
        IDataEntityProperty latestParent = getLatestParent();
        // 基础资料或单据字段补充列配置
        if (latestParent instanceof IBasedataField || latestParent instanceof IRefBillField) {
            IFieldHandle fieldHandle = (IFieldHandle) latestParent;
            ColumnParam param = new ColumnParam(true);
            param.setFilterField(myFilterField);
            param.setCompareTypes(this.compareTypes);
            param.setCompareTypeDtos(compareTypeDtos);

            fieldHandle.afterCreateFilterColumn(map, param);
        }
        return map;
    }

    /**
     * Turns each ValueMapItem into a ComboItem by name and value, keeping their order; the
     * comboItems field is left unchanged.
     */
    protected List<ComboItem> getComboItems(ComboProp comboProp) {
        List<ComboItem> myComboItems = new ArrayList<>(10);
        List<ValueMapItem> valueMapItems = comboProp.getComboItems();
        for (ValueMapItem valueMapItem : valueMapItems) {
            ComboItem comboItem = new ComboItem(valueMapItem.getName(), valueMapItem.getValue());
            myComboItems.add(comboItem);
        }
        return myComboItems;
    }


    /**
     * Changes the shared FilterField in place, and initCompareTypes copies whatever types the
     * field holds at that moment. Only list views with a filter field are touched, and only
     * date-time or decimal sources. For example, a plain decimal field with group "1" ends with
     * "1,9,15" and gains the group 15 types. Exchange-rate, formula and stepper fields keep their
     * types and group unchanged.
     */
    @Override
    protected void addFieldCompareTypes() {
        if ((!(getView() instanceof IListView)) || filterField == null) {
            return;
        }
        if (filterField.getSrcFieldProp() instanceof DateTimeProp || filterField.getSrcFieldProp() instanceof DecimalProp) {
            List<CompareType> allCompareTypes = new ArrayList<>(filterField.getCompareTypes());
            String oldCompareGroupID = filterField.getCompareGroupID();
            StringBuilder newCompareGroupId = new StringBuilder(oldCompareGroupID);
            if (!(filterField.getSrcFieldProp() instanceof ExchangeRateProp)
                    && !(filterField.getSrcFieldProp() instanceof FormulaProp)
                    && !(filterField.getSrcFieldProp() instanceof StepperProp)) {
                newCompareGroupId.append(",9");
                allCompareTypes = EntityTypeUtil.setCompareTypes(allCompareTypes, true);
            }
            if (filterField.getSrcFieldProp() instanceof DecimalProp
                    && !(filterField.getSrcFieldProp() instanceof ExchangeRateProp)
                    && !(filterField.getSrcFieldProp() instanceof FormulaProp)
                    && !(filterField.getSrcFieldProp() instanceof StepperProp)) {
                newCompareGroupId.append(",15");
                allCompareTypes.addAll(FilterMetadata.get().getCompareTypes("15"));
            }
            filterField.setCompareTypes(allCompareTypes);
            filterField.setCompareGroupID(newCompareGroupId.toString());
        }
    }


    /**
     * Combo items come from the filter field only when none were set, while compare types are
     * always appended.
     */
    @Override
    public void initProperties() {
        super.initProperties();
        if (comboItems.isEmpty()) {
            List<ComboItem> myComboItems = new ArrayList<>(10);
            for (ValueMapItem mapItem : getFilterField().getComboItems()) {
                ComboItem comboItem = new ComboItem(mapItem.getName(), mapItem.getValue());
                myComboItems.add(comboItem);
            }
            setComboItems(myComboItems);
        }
        initCompareTypes();
    }

    /**
     * Compare types are rebuilt only for newly added columns. SchemeFilterView marks a column as
     * new when its compare type list is empty.
     */
    @Override
    void fixContext() {
        super.fixContext();
        if (isNewAdded()) {
            initCompareTypes();
        }
        if (StringUtils.isEmpty(entityId)) {
            initialEntityId();
        }
    }

    /**
     * 初始化过滤条件的可选比较类型.
     */
    private void initCompareTypes() {
        compareTypes.addAll(getFilterField().getCompareTypes());
        if (getFilterField().getFieldProp() instanceof PKFieldProp) {
            List<CompareType> cts = FilterMetadata.get().getCompareTypes("2");
            for (CompareType compareType : cts) {
                if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName()) && (!compareTypes.contains(compareType))) {
                    compareTypes.add(compareType);
                }
            }
        } else {
            compareTypes.addAll(getCustomCompareTypes());
        }
    }

    /**
     * The entity id of a basic data field is tried before that of a bill field. Because of
     * operator grouping, "bos_multitext" is used when no id was found and either a "text" control
     * shows a flex field or the source is any text field.
     */
    private void initialEntityId() {
        IDataEntityProperty latestParent = getLatestParent();
        if (latestParent instanceof IBasedataField) {
            entityId = ((IBasedataField) latestParent).getBaseEntityId();
        } else if (latestParent instanceof IRefBillField) {
            entityId = ((IRefBillField) latestParent).getBillEntityId();
        }
        if (entityId == null
                && "text".equals(getFilterControlType())
                && getFilterField().getSrcFieldProp() instanceof FlexProp
                || (entityId == null && getFilterField().getSrcFieldProp() instanceof TextProp)) {
            entityId = "bos_multitext";
        }
    }

    /**
     * 获取基础资料实体类型
     */
    private BasedataEntityType getBaseDataEntityType() {
        BasedataProp basedataProp = (BasedataProp) getLatestParent();
        return getBaseDataEntityType(basedataProp);
    }

    /**
     * The first value of the control filter on the item class's type property wins when it is not
     * blank; for example, a value list ["x"] gives "x". Otherwise the stored entityId is returned,
     * which may be null.
     */
    @Override
    String getItemClassTypeEntityId(ItemClassProp itemClassProp) {
        // 得到物料分类属性上的类别属性
        String typePropName = itemClassProp.getTypePropName();
        Map<String, ControlFilter> controlFilters = context.getControlFiltersMap();
        ControlFilter controlFilter = controlFilters.get(typePropName);
        if (controlFilter != null) {
            List<Object> itemTypeList = controlFilter.getValue();
            if (itemTypeList != null && !itemTypeList.isEmpty() && StringUtils.isNotEmpty(itemTypeList.get(0).toString())) {
                return itemTypeList.get(0).toString();
            }
        }
        return entityId;
    }

    /**
     * For item class fields with a context, the type from the base class is replaced by the
     * metadata of the entity id resolved above. The result is cast to BasedataEntityType.
     */
    @Override
    protected BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        IDataEntityType complexType = super.getBaseDataEntityType(basedataProp);
        if (basedataProp instanceof ItemClassProp && context != null) {
            // 如果是物料分类
            String itemClassTypeEntityId = getItemClassTypeEntityId((ItemClassProp) basedataProp);
            if (itemClassTypeEntityId != null) {
                complexType = EntityMetadataCache.getDataEntityType(itemClassTypeEntityId);
            }
        }

        return (BasedataEntityType) complexType;
    }

    /**
     * Returning null here makes addDependFilter fall back to the org depend fields.
     */
    DependField getDependField() {
        return null;
    }

    /**
     * Explicit depend fields listed under this column's field name take priority. Org depend
     * fields are used only when none are listed and the column is a basic data control or serves a
     * temporary query.
     */
    void addDependFilter(Map<String, List<DependField>> dependFieldMap) {
        List<DependField> dependFields = dependFieldMap.get(getFieldName());
        if (dependFields != null) {
            for (DependField dependField : dependFields) {
                addDependFilter(dependField);
            }
        } else {
            DependField dependField = null;
            dependField = getDependField();
            if (dependField == null) {
                // 增加所有的组织过滤条件
                if (isBaseDataControl() || isForTempQuery()) {
                    List<DependField> orgDependFields = getOrgDependField();
                    for (DependField orgDependField : orgDependFields) {
                        addDependFilter(orgDependField);
                    }
                }
            }
        }
    }

    /**
     * Nothing is added when the depend field cannot be found on the entity type or its latest
     * parent is not a basic data field.
     */
    @SdkInternal
    protected void addDependFilter(DependField dependField) {
        FilterField dependFilterField = FilterField.create(getEntityType(), dependField.getDependFieldName());
        if (dependFilterField == null) return ;
        if (dependFilterField.getLatestParent() instanceof IBasedataField) {
            addDependQFilter(getDependFilter(dependField));
        }
    }

    /**
     * With no control filter but some selected main orgs, the compare type is empty, the values
     * are the org ids as strings and the field is switched to its id form. Otherwise the compare
     * type and values come from the control filter, or are both null.
     */
    @Override
    QFilter getDependFilter(DependField dependField, FilterField dependFilterField, FilterField joinPropertyFilterField) {
        // 优先从上下文中过滤参数得到比较类型和值
        Map<String, ControlFilter> controlFilters = context.getControlFiltersMap();
        ControlFilter controlFilter = controlFilters.get(dependField.getDependFieldName());
        FilterField realDependFilterField = dependFilterField;
        String compare;
        List<Object> dependValues;
        if (controlFilter == null && !context.getSelectedMainOrgIds().isEmpty()) {
            // 无控件过滤条件时按已选主组织过滤
            compare = "";
            dependValues = context.getSelectedMainOrgIds().stream().map(String::valueOf).collect(Collectors.toList());
            realDependFilterField = dependFilterField.convertToId();
        } else {
            compare = controlFilter == null ? null : controlFilter.getCompareType();
            dependValues = controlFilter == null ? null : controlFilter.getValue();
        }
        return dependField.getDependFilter(realDependFilterField, joinPropertyFilterField, compare, dependValues, getBaseDataEntityType((IBasedataField) dependFilterField.getLatestParent()), getEntityType());
    }


    /**
     * Yields {k: field name, c: caption, v: 1 if the name is in fixedFilters, else 0}. It yields
     * null when there is no filter field, the name is blank or the field is a picture property.
     */
    Map<String, Object> createSchemeFilterConfig(List<String> fixedFilters) {
        if (getFilterField() != null && (getFilterField() == null || !(StringUtils.isBlank(getFilterFieldName())) && !(getFilterField().getFieldProp() instanceof IPictureProp))) {
            Map<String, Object> schemeFilterConfig = new HashMap<String, Object>(2);
            schemeFilterConfig.put("k", getFilterFieldName());
            schemeFilterConfig.put("c", getCaption());
            schemeFilterConfig.put("v", fixedFilters.contains(getFilterFieldName()) ? 1 : 0);
            return schemeFilterConfig;
        }
        return null;
    }

    /**
     * Equality rests on the field name alone. A column with a null field name never counts as
     * equal, not even to itself; hashCode uses the same name.
     */
    @Override
    public boolean equals(Object obj) {
        if (getFieldName() == null) {
            return false;
        }
        if (obj instanceof SchemeFilterColumn) {
            SchemeFilterColumn other = (SchemeFilterColumn) obj;
            return getFieldName().equals(other.getFieldName());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getFieldName().hashCode();
    }
}
