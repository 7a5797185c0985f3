/*
 * Builds the list column for a flex property and, when split, its child columns: one per
 * dimension, or one per display property of a base-data dimension. isSplit decides from the expand
 * flag, the saved "flexset" setting and defaultSplit. extendFlexFields then registers a callback
 * on the FlexProp that fills extendedFlexDimensions with ListFlexDimension entries and their
 * FilterFields, and createColumn orders and filters those entries into "children". Saved user
 * column settings are matched by listFieldKey or, when base-data properties are expanded and the
 * saved items carry dataIndex, by dataIndex. getListColumnConfigMap writes "flexset" and
 * "expandBaseProp" back, so the next load can detect a changed expand mode, and createColumn and
 * getListColumnConfigList read extendedFlexDimensions after it has been filled.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FlexListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.container.Container;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 辅助资料列表列
 * 1、维度为基础资料时, 按基础资料的显示属性扩展维度列; 2、维度不是基础资料时, 显示该维度的value值
 */
@SdkPublic
public class FlexListColumn extends ListColumn implements IListColumnGroupConfig {

    /**
     * Entity type that dimension FilterFields are created against; the extension callback replaces
     * it with the registered entity type, and getEntityType builds a new one only while it is
     * still null.
     */
    private MainEntityType dataEntityType;
    /**
     * 是否展开辅助资料维度
     */
    private boolean expand;

    /**
     * Read by isSplit only when no "flexset" value is saved; true means an expanded column splits
     * into child columns by default.
     */
    private boolean defaultSplit = true;

    /**
     * Caps how many dimensions feed the design-time column order and stay visible in
     * getListColumnConfigList; with the default, dimensions at index 20 and beyond are hidden.
     */
    private int flexMaxShow = 20;

    /**
     * List field keys of dimensions to render; an empty list lets every dimension pass the filter
     * in createColumns.
     */
    private List<String> showDimissions = new ArrayList<>(10);
    /**
     * 展开具体基础资料字段
     */
    private boolean expandBaseProp = false;

    /**
     * 扩展维度
     */
    private ExtendedFlexDimensions extendedFlexDimensions;

    /**
     * Blank keys are ignored, so an empty or whitespace key never narrows the shown dimensions.
     */
    public void addShowDimission(String showDimission) {
        if (StringUtils.isNotBlank(showDimission)) {
            this.showDimissions.add(showDimission);
        }
    }

    /**
     * Keeps the given list reference itself, so later addShowDimission calls add to that list.
     */
    public void setShowDimissions(List<String> showDimissions) {
        this.showDimissions = showDimissions;
    }

    @SimplePropertyAttribute(name = "Expand")
    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    // 默认展开拆分为属性列分别显示
    @SimplePropertyAttribute(name = "DefaultSplit")
    @DefaultValueAttribute("true")
    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }

    // 控制最多显示自定义属性列
    @SimplePropertyAttribute(name = "FlexMaxShow")
    public int getFlexMaxShow() {
        return flexMaxShow;
    }

    public void setFlexMaxShow(int flexMaxShow) {
        this.flexMaxShow = flexMaxShow;
    }

    // 辅助资料字段是否展开基础资料字段
    @SimplePropertyAttribute(name = "ExpandBaseProp")
    @DefaultValueAttribute("false")
    public boolean isExpandBaseProp() {
        return expandBaseProp;
    }

    public void setExpandBaseProp(boolean expandBaseProp) {
        this.expandBaseProp = expandBaseProp;
    }

    /**
     * Names the entity "FlexListColumn_" plus the column key, e.g. key "flex1" gives
     * "FlexListColumn_flex1".
     */
    private void createEntityType() {
        this.dataEntityType = new MainEntityType();
        // 命名 约束 拼接 FlexListColumn_key
        dataEntityType.setName("FlexListColumn_" + this.getKey());
    }

    /**
     * Lazy accessor used by createListFlexDimension; if the extension callback already set
     * dataEntityType, that type is returned unchanged.
     */
    private MainEntityType getEntityType() {
        if (this.dataEntityType == null) {
            createEntityType();
        }
        return dataEntityType;
    }

    /**
     * Besides storing the dimensions, copies this column's user settings into every dimension, so
     * each child column starts from the same saved configuration.
     */
    void setExtendedFlexDimensions(ExtendedFlexDimensions extendedFlexDimensions) {
        this.extendedFlexDimensions = extendedFlexDimensions;
        for (IListColumnConfig listColumnConfig : extendedFlexDimensions.getFlexPropList()) {
            listColumnConfig.setUserConfigColumnSettings(this.getUserConfigColumnSettings());
        }
    }

    ExtendedFlexDimensions getExtendedFlexDimensions() {
        return this.extendedFlexDimensions;
    }

    /**
     * Split requires expand; a saved "flexset" of "1" then forces a split, any other saved value
     * blocks it, and only a missing value falls back to defaultSplit. Example: expand true,
     * flexset null and defaultSplit true give true; flexset "0" gives false whatever defaultSplit
     * is.
     */
    boolean isSplit() {
        Object flexset = getUserConfigColumnSettings() != null ? getUserConfigColumnSettings().get("flexset") : null;
        return isExpand() && ((flexset == null && isDefaultSplit()) || ("1".equals(flexset)));
    }

    void extendFlexFields(EntityType entityType) {
        // 不拆分属性列时无需扩展维度字段
        if (!isSplit())
            return;
        // Only reached when split, so an unsplit column leaves extendedFlexDimensions as it was.
        extendFlexFieldsWithoutOption(entityType);
    }

    /**
     * Rebuilds extendedFlexDimensions only when the list field resolves to a FlexProp with a base
     * property key; otherwise the previous value is kept. The callback handed to
     * extendFlexProperties adds one or more ListFlexDimension entries for each registration it
     * receives, and whatever extendFlexProperties returns is stored as the register listeners.
     */
    void extendFlexFieldsWithoutOption(EntityType entityType) {
        FlexProp flexProp = null;
        FilterField filterField = FilterField.create((MainEntityType) entityType, getListFieldKey());
        if (filterField != null && filterField.getSrcFieldProp() instanceof FlexProp)
            flexProp = (FlexProp) filterField.getSrcFieldProp();
        if (flexProp != null && !StringUtils.isBlank(flexProp.getBasePropertyKey())) {
            this.extendedFlexDimensions = new ExtendedFlexDimensions(getListFieldKey());
            Map<String, String> fieldKeyAndCusMap = new HashMap<>(16);
            // One-element array so the lambda can flip the flag; the flag and the
            // field-key-to-custom-display map are local to this call and shared by all callback
            // invocations it triggers.
            boolean[] isCusCollected = new boolean[1];
            extendedFlexDimensions.setRegisterPropertyListeners(flexProp.extendFlexProperties(entityType.getName() + "_"
                    + this.getKey(), registerFlexPropertyArgs -> {
                        // The FilterFields built later in createListFlexDimension are created
                        // against this entity type.
                        this.dataEntityType = registerFlexPropertyArgs.getEntityType();
                        // 只收集一次各维度的自定义显示属性
						if (!isCusCollected[0] && fieldKeyAndCusMap.isEmpty()) {
							IDataEntityProperty dataEntityProperty = registerFlexPropertyArgs.getDataEntityProperty();
							FlexEntityType flexEntityType = (FlexEntityType) dataEntityProperty.getParent();
							if (flexEntityType != null) {
								List<FlexProperty> flexProperties = flexEntityType.getFlexProperties();
								if (flexProperties != null) {
									for (FlexProperty flexProperty : flexProperties) {
										if (flexProperty != null && flexProperty.getFlexField() != null) {
											String cusDisplayProperty = flexProperty.getDisplayStyle().getCusDisplayProperty();
											if (StringUtils.isNotEmpty(cusDisplayProperty)) {
												fieldKeyAndCusMap.put(flexProperty.getFlexField(), cusDisplayProperty);
											}
										}
									}
								}
							}
							isCusCollected[0] = true;
						}
                if (registerFlexPropertyArgs.getBaseProp() != null) {
                    BasedataEntityType type = (BasedataEntityType) registerFlexPropertyArgs.getBaseProp().getComplexType();
                    String displayProp = ((BasedataProp) registerFlexPropertyArgs.getDataEntityProperty()).getDisplayProp();
                    // Drops the first two characters of the property name and splits on "__",
                    // taking the second segment as the flex field key. Example: "fxdim__fld" gives
                    // keys ["dim","fld"], so "fld" is looked up in the custom display map.
                    String[] keys = registerFlexPropertyArgs.getDataEntityProperty().getName().substring(2).split("__");
                    if (keys.length > 1 && fieldKeyAndCusMap.containsKey(keys[1])) {
                        DynamicProperty cusProperty = type.getProperty(fieldKeyAndCusMap.get(keys[1]));
                        if (cusProperty != null && StringUtils.isNotEmpty(cusProperty.getName())) {
                            // The custom property is appended to the comma list, so it becomes one
                            // more split column or one more part of the combined caption.
                            displayProp += ("," + cusProperty.getName());
                        }
                    }
                    // Each entry resolves to a property for the caption and a real name for the
                    // filter path; either list can end up shorter than displayPropNames when a
                    // lookup fails or a name is blank.
                    String[] displayPropNames = displayProp.split(",");
                    List<String> localNameList = new ArrayList<>(displayPropNames.length);
                    List<String> filterNames = new ArrayList<>(displayPropNames.length);
                    List<String> splitLocalNames = new ArrayList<>(displayPropNames.length);
                    for (String displayPropName : displayPropNames) {
                        IDataEntityProperty property;
                        String realName;
                        // "name" and "number" are aliases, in any case, for the base-data type's
                        // configured name and number properties.
                        if ("name".equalsIgnoreCase(displayPropName)) {
                            String realNameProp = type.getNameProperty();
                            property = type.getProperty(realNameProp);
                            realName = realNameProp;
                        } else if ("number".equalsIgnoreCase(displayPropName)) {
                            String realNumberProp = type.getNumberProperty();
                            property = type.getProperty(realNumberProp);
                            realName = realNumberProp;
                        } else {
                            property = type.getProperties().get(displayPropName);
                            realName = displayPropName;
                        }
                        // 组织类基础资料的全称、长编码需通过 findProperty 查找
                        if (property == null && ("bos_org".equals(registerFlexPropertyArgs.getBaseProp().getName()) || "bos_adminorg".equals(registerFlexPropertyArgs.getBaseProp().getName()))
                                && ("fullname".equalsIgnoreCase(displayPropName) || "longnumber".equalsIgnoreCase(displayPropName))) {
                            // For these two organisation base-data entities, full name and long
                            // number are not direct properties, so findProperty is used as a
                            // second lookup.
                            property = type.findProperty(displayPropName);
                            realName = displayPropName;
                        }

                        // An unresolved property adds no caption but can still add a filter path.
                        if (property != null)
                            localNameList.add(property.getDisplayName().getLocaleValue());
                        splitLocalNames.add(property != null ? property.getDisplayName().getLocaleValue() : displayPropName);
                        if (StringUtils.isNotBlank(realName)) {
                            // The filter path joins the dimension name, the base property's string
                            // form and the real property name with dots.
                            String filterName = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(),
                                    registerFlexPropertyArgs.getBaseProp(), realName);
                            filterNames.add(filterName);
                        }
                    }
                    // Captions are joined in display order, e.g. "Number,Name" for two resolved
                    // properties.
                    String localNames = String.join(",", localNameList);
                    // asstacct_base.asstacct_base_name
                    String name = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(),
                            registerFlexPropertyArgs.getBaseProp(), type.getNameProperty());
                    // 资金账号.编号,名称
                    LocaleString displayName = new LocaleString(String.format("%s.%s", registerFlexPropertyArgs.getBaseProp().getDisplayName(), localNames));
                    // Each display property becomes its own column only with expandBaseProp and at
                    // least two display properties; otherwise one combined column keyed to the
                    // name property is created.
                    if (isExpandBaseProp() && displayPropNames.length > 1) {
                        // 按显示属性拆分为多个可筛选列
                        for (int idx = 0; idx < displayPropNames.length; idx++) {
                            String singleDisplayPropName = displayPropNames[idx];
                            // Guards against filterNames being shorter than displayPropNames; an
                            // index without a filter path creates no column.
                            if (idx < filterNames.size() && !StringUtils.isBlank(filterNames.get(idx))) {
                                // Falls back to the raw display property name when no caption was
                                // resolved at this index.
                                String singleLocalName = splitLocalNames.get(idx);
                                LocaleString singleDisplayName = new LocaleString(String.format("%s.%s", registerFlexPropertyArgs.getBaseProp().getDisplayName(), singleLocalName));
                                ListFlexDimension splitDimension = createListFlexDimension(this.getEntityName(), registerFlexPropertyArgs.getDataEntityProperty(),
                                        filterNames.get(idx), singleDisplayName, "basedata");
                                splitDimension.setClientDisplayProp(singleDisplayPropName);
                                // asstacct_base.asstacct_base_name_name
                                splitDimension.setClientDataIndex(splitDimension.getListFieldKey() + "_" + singleDisplayPropName);
                            }
                        }
                    } else {
                        // The combined column filters on the name property path, while its caption
                        // lists every resolved display caption.
                        createListFlexDimension(this.getEntityName(), registerFlexPropertyArgs.getDataEntityProperty(), name, displayName, "basedata");
                    }
                } else {
                    // 非基础资料维度, 取维度的 value 值
                    String name = String.format("%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), "value");
                    // A dimension that is not base data keeps its own caption and gets the "text"
                    // column type.
                    LocaleString displayName = registerFlexPropertyArgs.getDimensionProp().getDisplayName();
                    createListFlexDimension(this.getEntityName(), registerFlexPropertyArgs.getDataEntityProperty(), name, displayName, "text");
                }
            }));
        }
    }

    /**
     * Each dimension is registered twice: appended to the flex property list, whose order becomes
     * the design column order, and put into the filter-field map keyed by field name, where a
     * later entry with the same name replaces the earlier one.
     */
    private ListFlexDimension createListFlexDimension(String entryEntity, IDataEntityProperty dataEntityProperty, String name, LocaleString displayName, String type) {
        ListFlexDimension listFlexDimension = new ListFlexDimension(dataEntityProperty, name,
                entryEntity, displayName, type);
        extendedFlexDimensions.getFlexPropList().add(listFlexDimension);
        // Uses the callback's entity type when one was set, otherwise the lazily created one.
        FilterField filterField = FilterField.create(this.getEntityType(), name);
        extendedFlexDimensions.getFilterFields().put(filterField.getFieldName(), filterField);
        return listFlexDimension;
    }

    @Override
    protected ListField createListColumnField(String key) {
        // The field is flagged only when split and expandBaseProp both hold, the mode in which
        // extendFlexFieldsWithoutOption can create one column per display property.
        return new FlexListField(key, isSplit() && isExpandBaseProp());
    }

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
        // The parent call runs first because the getFieldKey lookup below expects the field set to
        // already hold this column's field.
        super.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
        FlexProp flexProp = (FlexProp)this.srcFieldProp;
        // Flex properties on an entry get no control field when detail entries are excluded.
        if (withoutDetailEntry && this.srcFieldProp != null && this.srcFieldProp.getParent() instanceof EntryType) {
            return;
        }
        if (flexProp != null && StringUtils.isNotBlank(flexProp.getBasePropertyKey())) {
            BasedataProp basedataProp = (BasedataProp) entityType.findProperty(flexProp.getBasePropertyKey());
            // The control field id is the base property key plus the base-data primary key name,
            // e.g. "base.id" when the key property is "base" and the primary key is named "id".
            String baseDataFieldId = String.format("%s.%s", flexProp.getBasePropertyKey(), basedataProp.getComplexType().getPrimaryKey().getName());
            FilterField filterField = FilterField.create((MainEntityType) entityType, flexProp.getBasePropertyKey());
            if (filterField != null) {
                ListField baseDataListField = fieldSet.get(baseDataFieldId);
                ListField controlListField = new ListField(baseDataFieldId);
                controlListField.setFieldName(filterField.getFullFieldName());
                controlListField.setEntityName(filterField.getEntityKey());
                controlListField.setSrcFieldProp(filterField.getSrcFieldProp());
                // An existing field with the same id stays in the set; the newly built control
                // field is still the one linked below.
                if (baseDataListField == null) {
                    // 把基础资料控制字段也加入到字段集中
                    fieldSet.put(baseDataFieldId, controlListField);
                }
                // 设置辅助资料字段的控制字段
                ListField listField = fieldSet.get(getFieldKey());
                // Links the flex field to the base-data primary key field built above.
                listField.setControlField(controlListField);
            }
        }
    }

    /**
     * Produces the child column definitions of a split column: saved settings decide order,
     * visibility and per-column options, and showDimissions narrows the result.
     */
    private List<Object> createColumns(Map<String, FilterField> filterFields) {

        List<Object> cols = new ArrayList<>(10);

        Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);

        // Compare types come from the owning bill list's context or from the column group; any
        // other parent leaves the map empty.
        Container container = this.getParent();
        if (container instanceof ListGridView) {
            BillList billList = ((ListGridView) container).getParent();
            fieldCompareTypeMap = billList.getContext().getFieldCompareTypeMap();
        } else if (container instanceof ListColumnGroup) {
            fieldCompareTypeMap = ((ListColumnGroup) container).getFieldCompareTypeMap();
        }

        // When the saved expand mode differs, saved order and per-key settings are ignored and the
        // design order is used.
        boolean expandBasePropMismatch = isExpandBasePropMismatch();
        Map<String, Object> childItemSetting = ListColumnGroupConfigUtil.getChildItemSetting(new ArrayList<>(10), this.getUserConfigColumnSettings());
        Map<String, Object> splitItemSetting = expandBasePropMismatch
                ? new HashMap<String, Object>(0)
                : buildSplitItemSettingByDataIndex();
        List<String> designListColumnKeys = new ArrayList<>(10);
        List<String> userListColumnKeys = new ArrayList<>(10);
        List<Map<String, Object>> items = null;
        // 若已保存配置的展开布尔状态与设计时不一致，跳过旧顺序，以设计时扩展字段的顺序为准
        if (!expandBasePropMismatch && this.getUserConfigColumnSettings() != null) {
            items = (List) this.getUserConfigColumnSettings().get("items");
        }
        if (items != null) {
            for (Map<String, Object> item : items) {
                userListColumnKeys.add(getSplitItemKey(item));
            }
        }
        List<ListFlexDimension> listFlexDimensions = new ArrayList<>(getFlexMaxShow());
        int i = 0;
        for (IListColumnConfig listFlexDimension : extendedFlexDimensions.getFlexPropList()) {
            // Only the first flexMaxShow dimensions feed the design order, which is used only when
            // no saved order exists.
            if (i < getFlexMaxShow()) {
                designListColumnKeys.add(getSplitColumnKey(listFlexDimension));
            }
            i++;
        }
        // 按用户配置的顺序排列列键
        List<String> sortListColumnKeys = SortUtil.sortListByKeys(userListColumnKeys, userListColumnKeys.isEmpty() ? designListColumnKeys : userListColumnKeys);
        Set<String> sortListColumnKeysSet = new HashSet<>(sortListColumnKeys);
        // 用于前端可配置列
        for (IListColumnConfig listColumnConfig : extendedFlexDimensions.getFlexPropList()) {
            if (listColumnConfig instanceof ListFlexDimension) {
                ListFlexDimension listFlexDimension = (ListFlexDimension) listColumnConfig;
                String sortKey = getSplitColumnKey(listColumnConfig);
                // A failed add means the key is already in the sorted list, so the dimension is
                // rendered at that key's index; a successful add means it is absent, and it is
                // left out with seq -1.
                if (!sortListColumnKeysSet.add(sortKey)) {
                    listFlexDimensions.add(listFlexDimension);
                    listFlexDimension.setSeq(sortListColumnKeys.indexOf(sortKey));
                } else {
                    // 不在排序列键中的列不显示
                    listFlexDimension.setSeq(-1);
                }
            }
        }
        // Ascending seq reproduces the sorted key order.
        Collections.sort(listFlexDimensions, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));
        for (IListColumnConfig listFlexDimension : listFlexDimensions) {
            // An empty showDimissions lets every dimension through; otherwise only listed field
            // keys are rendered.
            if (!showDimissions.isEmpty() && ((showDimissions.isEmpty()
                    || !showDimissions.contains(listFlexDimension.getListFieldKey())))) {
                continue;
            }
            // Settings are applied just before the column is built, so it is built with them.
            applySplitColumnSetting(splitItemSetting, childItemSetting, listFlexDimension);
            cols.add(((ListFlexDimension) listFlexDimension).createColumn(filterFields,this.isColumnFilter(), fieldCompareTypeMap));
        }
        return cols;
    }

    /**
     * Caches the hasSavedDataIndex result for the life of this instance; transient keeps it out of
     * serialization.
     */
    private transient Boolean configWithDataIndex = null;

    /**
     * Old configs without dataIndex keep matching by listFieldKey; a single saved item with a
     * dataIndex switches every lookup to dataIndex.
     */
    private boolean hasSavedDataIndex() {
        if (configWithDataIndex != null) {
            return configWithDataIndex;
        }
        if (this.getUserConfigColumnSettings() == null) {
            // Not cached, so a call made after settings are assigned is evaluated again.
            return false;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>) this.getUserConfigColumnSettings().get("items");
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (Map<String, Object> it : items) {
            // 只要有一项带 dataIndex,就当作新版配置(向前兼容老配置)
            boolean exist = (it.get("dataIndex") != null);
            if (exist) {
                configWithDataIndex = true;
                return configWithDataIndex;
            }
        }
        configWithDataIndex = false;
        return configWithDataIndex;
    }

    /**
     * Example: with expandBaseProp, a saved dataIndex and a dimension whose clientDataIndex is
     * "k_number", the key is "k_number"; otherwise, or when that index is blank, it is the
     * dimension's listFieldKey.
     */
    private String getSplitColumnKey(IListColumnConfig listColumnConfig) {
        if (isExpandBaseProp() && hasSavedDataIndex() && listColumnConfig instanceof ListFlexDimension) {
            String dataIndex = ((ListFlexDimension) listColumnConfig).getClientDataIndex();
            if (StringUtils.isNotBlank(dataIndex)) {
                return dataIndex;
            }
        }
        return listColumnConfig.getListFieldKey();
    }

    /**
     * Mirrors getSplitColumnKey for a saved item map, so saved items and dimensions are compared
     * by the same kind of key; an item without listFieldKey gives "".
     */
    private String getSplitItemKey(Map<String, Object> item) {
        // 展开基础资料且配置带 dataIndex 时按 dataIndex 匹配, 否则按 listFieldKey
        if (isExpandBaseProp() && hasSavedDataIndex()) {
            Object dataIndex = item.get("dataIndex");
            if (dataIndex != null && StringUtils.isNotBlank(dataIndex.toString())) {
                return dataIndex.toString();
            }
        }
        return item.get("listFieldKey") != null ? item.get("listFieldKey").toString() : "";
    }

    /**
     * 按列键建立已保存配置 → userConfigColumnSettings,供拆分子列独立应用.
     * 仅在当前展开基础资料属性时生效,其余情况返回空 map
     */
    private Map<String, Object> buildSplitItemSettingByDataIndex() {
        // Items that share a key collapse to the last one.
        Map<String, Object> result = new HashMap<>(16);
        if (!isExpandBaseProp() || this.getUserConfigColumnSettings() == null) {
            return result;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>) this.getUserConfigColumnSettings().get("items");
        if (items != null) {
            for (Map<String, Object> item : items) {
                String key = getSplitItemKey(item);
                result.put(key, item);
            }
        }
        return result;
    }

    /**
     * 用按列键精确匹配的设置应用到拆分子列;未命中或非拆分场景退回"按 listFieldKey 批量注入"
     */
    private void applySplitColumnSetting(Map<String, Object> splitItemSetting,
                                         Map<String, Object> childItemSetting,
                                         IListColumnConfig listFlexDimension) {
        // Per-column matching applies only with expandBaseProp; in every other case, and on a
        // miss, the group's shared child setting is used.
        if (isExpandBaseProp() && listFlexDimension instanceof ListFlexDimension) {
            String key = getSplitColumnKey(listFlexDimension);
            Map<String, Object> setting = (Map<String, Object>) splitItemSetting.get(key);
            if (setting != null) {
                listFlexDimension.setUserConfigColumnSettings(setting);
                return;
            }
        }
        // 无命中或非启用场景 走旧路径(同组共享一份 childItemSetting)
        ListColumnGroupConfigUtil.setListColumnGroupSetting(childItemSetting, listFlexDimension);
    }

    /**
     * 已保存配置的展开布尔状态与设计时不一致时为 true,此时 dataIndex 格式不匹配,需按设计时重排
     */
    private boolean isExpandBasePropMismatch() {
        if (this.getUserConfigColumnSettings() == null) {
            return false;
        }
        Object savedExpandBaseProp = this.getUserConfigColumnSettings().get("expandBaseProp");
        if (savedExpandBaseProp == null) {
            return false;
        }
        // Example: a saved "true" with expandBaseProp false gives true; any saved value other than
        // "true", ignoring case, reads as false.
        return Boolean.parseBoolean(savedExpandBaseProp.toString()) != isExpandBaseProp();
    }


    /**
     * 创建辅助资料列, 拆分时以扩展维度列作为子列
     *
     * @return 列配置
     */
    @Override
    public Map<String, Object> createColumn(MainEntityType mainEntityType) {
        // The parent column is never sortable or filterable itself; the filter fields are handed
        // to the child columns instead.
        Map<String, Object> ctl = super.createColumn(mainEntityType);
        ctl.put("sort", false);
        ctl.put("filter", false);
        if (isSplit())
            ctl.put("children", createColumns(extendedFlexDimensions.getFilterFields()));
        return ctl;
    }

    public List<IListColumnConfig> getListColumnConfigList() {
        List<IListColumnConfig> flexPropList = extendedFlexDimensions.getFlexPropList();
        // 对不显示的设置为不可见
        for (int i = 0; i < flexPropList.size(); i++) {
            // Changes the shared dimension objects: with flexMaxShow 20, the 21st entry onward
            // gets visible 0.
            if (i >= getFlexMaxShow()) {
                flexPropList.get(i).setVisible(0);
            }
        }
        return flexPropList;
    }

    /**
     * 拆分 走拓展字段的配置
     * 不拆分 辅助资料作为一个属性列配置
     *
     * @return map
     */
    @Override
    public Map<String, Object> getListColumnConfigMap(MainEntityType mainEntityType) {
        Map<String, Object> listColumnConfigMap;
        // Evaluated once, so the same split state drives the branch and the saved "flexset".
        boolean isCurrentSplit = isSplit();
        // 拆分, 或展开且展开基础资料字段时, 按扩展字段配置
        if (isCurrentSplit || (isExpand() && isExpandBaseProp())) {
            listColumnConfigMap = IListColumnGroupConfig.super.getListColumnConfigMap(mainEntityType);
            // 展开基础资料属性时按已保存配置回填设计时拆分子列
            if (isExpandBaseProp()) {
                fixExpandBasePropItems(listColumnConfigMap);
            }
            listColumnConfigMap.put("flexset", isCurrentSplit ? "1" : "0");
            // Stored with the map so isExpandBasePropMismatch can detect a later change of this
            // setting.
            listColumnConfigMap.put("expandBaseProp", isExpandBaseProp());
        } else {
            listColumnConfigMap = super.getListColumnConfigMap(mainEntityType);
            // Unsplit expanded columns still record "flexset" "0" and, when user settings exist,
            // the child items.
            if (isExpand()) {
                listColumnConfigMap.put("flexset", "0");
                // 组合配置
                if (this.getUserConfigColumnSettings() != null) {
                    Map<String, Object> baseListColumnConfigMap = IListColumnGroupConfig.super.getListColumnConfigMap(mainEntityType);
                    listColumnConfigMap.put("items", baseListColumnConfigMap.get("items"));
                }
            }
        }
        listColumnConfigMap.put("isDefaultSplit", isDefaultSplit());
        hideBackFields(mainEntityType, listColumnConfigMap);
        return listColumnConfigMap;
    }

    /**
     * Works on the design-time items from the group config: saved visible and fixed values are
     * copied over by dataIndex, then the items are reordered by the saved order.
     */
    private void fixExpandBasePropItems(Map<String, Object> configMap) {
        Map<String, Object> splitItemSetting = buildSplitItemSettingByDataIndex();
        List<Map<String, Object>> items = (List<Map<String, Object>>) configMap.get("items");
        if (items == null || items.isEmpty()) {
            return;
        }
        if (!hasSavedDataIndex()) {
            // 老格式无法按 dataIndex 匹配,直接按设计时顺序下发
            return;
        }
        // 按 dataIndex 把已保存的 visible/fixed 回填到设计时 items
        if (!splitItemSetting.isEmpty()) {
            for (Map<String, Object> item : items) {
                String dataIndex = item.get("dataIndex") != null ? item.get("dataIndex").toString() : null;
                if (StringUtils.isNotBlank(dataIndex)) {
                    Map<String, Object> saved = (Map<String, Object>) splitItemSetting.get(dataIndex);
                    if (saved != null) {
                        if (saved.get("visible") != null) {
                            item.put("visible", saved.get("visible"));
                        }
                        if (saved.get("fixed") != null) {
                            item.put("fixed", saved.get("fixed"));
                        }
                    }
                }
            }
        }
        // 若已保存配置有拖动顺序,按 userListColumnKeys 排序,未匹配项 seq=-1
        List<String> userListColumnKeys = new ArrayList<>(10);
        if (this.getUserConfigColumnSettings() != null) {
            List<Map<String, Object>> savedItems = (List<Map<String, Object>>) this.getUserConfigColumnSettings().get("items");
            if (savedItems != null) {
                for (Map<String, Object> savedItem : savedItems) {
                    userListColumnKeys.add(getSplitItemKey(savedItem));
                }
            }
        }
        // Example: if the sorted keys are [b, a] and the items are a, b and c, then seq becomes
        // a=1, b=0, c=-1, and the order becomes c, b, a because unmatched items sort first.
        if (!userListColumnKeys.isEmpty()) {
            List<String> designListColumnKeys = new ArrayList<>(items.size());
            for (Map<String, Object> item : items) {
                designListColumnKeys.add(getSplitItemKey(item));
            }
            List<String> sortKeys = SortUtil.sortListByKeys(userListColumnKeys, designListColumnKeys);
            for (Map<String, Object> item : items) {
                String key = getSplitItemKey(item);
                int idx = sortKeys.indexOf(key);
                // seq is stored as an int and parsed back from its string form by the comparator
                // below.
                item.put("seq", idx >= 0 ? idx : -1);
            }
            Collections.sort(items, (o1, o2) -> Integer.compare(
                            Integer.parseInt(o1.get("seq").toString()),
                            Integer.parseInt(o2.get("seq").toString())
                    )
            );
        }
    }

    @Override
    public Map<String, Object> getFactoryConfigColumnSetting() {
        // Expanded columns take the group's factory setting plus their split options, with
        // flexMaxShow stored as a string.
        if (isExpand()) {
            Map<String, Object> factoryConfigColumnSetting = IListColumnGroupConfig.super.getFactoryConfigColumnSetting();
            factoryConfigColumnSetting.put("isDefaultSplit", isDefaultSplit());
            factoryConfigColumnSetting.put("flexMaxShow", String.valueOf(getFlexMaxShow()));
            factoryConfigColumnSetting.put("showDimissions", showDimissions);
            return factoryConfigColumnSetting;
        }
        return super.getFactoryConfigColumnSetting();
    }

    @Override
    public List<Map<String, Object>> getSortSetting(MainEntityType mainEntityType) {
        // Always empty, so this column contributes no sort setting.
        return new ArrayList<>(0);
    }

}
