/*
 * Describes one list grid column: it turns the column's settings and its bound entity property
 * into the map sent to the client, and registers the field that the list query must load.
 * createColumn and getSortSetting both start from the base column map and set the sort and filter
 * flags from the column options. ListColumnCompareHelper then attaches compare operators and is
 * handed the two fire methods, so registered listeners can edit those operators. Last,
 * fixColumnMeta only switches flags off or adds editor settings for date, decimal, privacy and
 * encrypted fields. addFieldSet resolves the list field key against the entity and records
 * srcFieldProp, field name, entity name and header flag, which later drive getBizType and the
 * ListField it adds.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.IPrivacyGlobalControl;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TelephoneProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.ListColumnCompareHelper;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListColumn extends AbstractListColumn
{
  private static final Log log = LogFactory.getLog(ListColumn.class);
  private static final String FILTER = "filter";
  private static final String USEREGION = "useregion";
  private static final String EDITOR = "editor";
  public static final String SORT = "sort";
  private Tips ctlTips;
  private boolean autoTextWrap;
  /**
   * Both fire methods call these listeners in list order, and the setter replaces the whole list.
   */
  private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList();

  public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
    return this.listColumnCompareTypesSetListeners;
  }

  public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
    this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
  }

  /**
   * Property the column is bound to. addFieldSet sets it, either from an existing ListField or
   * from the resolved FilterField; getBizType and getOrgBizType read it.
   */
  protected IDataEntityProperty srcFieldProp;
  private SortType sortType;
  private String order;

  public IDataEntityProperty getSrcFieldProp()
  {
    return this.srcFieldProp;
  }

  void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
    this.srcFieldProp = srcFieldProp;
  }

  /**
   * Parsed once from getOrder and then cached. A blank order gives NotOrder, and a non-blank value
   * that names no SortType constant makes valueOf throw IllegalArgumentException.
   */
  public SortType getSortType()
  {
    if (this.sortType == null) {
      this.sortType = SortType.valueOf(getOrder());
    }
    return this.sortType;
  }

  @SimplePropertyAttribute
  public String getOrder()
  {
    return StringUtils.isBlank(this.order) ? SortType.NotOrder.name() : this.order;
  }

  public void setOrder(String order)
  {
    this.order = order;
  }

  private boolean columnOrderAndFilter = true;

  /**
   * Derived from isColumnOrder and isColumnFilter, so it is true only when both are enabled.
   */
  @Deprecated
  public boolean isColumnOrderAndFilter()
  {
    return (isColumnOrder()) && (isColumnFilter());
  }

  /**
   * Gives the filter flag and the order flag the same value.
   */
  @Deprecated
  public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {
    this.columnOrderAndFilter = columnOrderAndFilter;
    setColumnFilter(columnOrderAndFilter);
    setColumnOrder(columnOrderAndFilter);
  }

  private boolean columnOrder = true;

  @SimplePropertyAttribute(name="ColumnOrder")
  @DefaultValueAttribute("true")
  public boolean isColumnOrder()
  {
    return this.columnOrder;
  }

  public void setColumnOrder(boolean columnOrder)
  {
    this.columnOrder = columnOrder;
  }

  private boolean columnFilter = true;

  @SimplePropertyAttribute(name="ColumnFilter")
  @DefaultValueAttribute("true")
  public boolean isColumnFilter()
  {
    return this.columnFilter;
  }

  public void setColumnFilter(boolean columnFilter)
  {
    this.columnFilter = columnFilter;
  }

  public Map<String, String> getColumnServiceContext()
  {
    return null;
  }

  private boolean is_BlankFieldCanOrderAndFilter = false;
  private SeqColumnType columnType;
  private String seqColumnType;
  private String className;
  private String fieldName;
  private boolean is_Hyperlink;
  private String listFieldKey;

  public boolean isBlankFieldCanOrderAndFilter()
  {
    return this.is_BlankFieldCanOrderAndFilter;
  }

  public void setBlankFieldCanOrderAndFilter(boolean isBlankFieldCanOrderAndFilter)
  {
    this.is_BlankFieldCanOrderAndFilter = isBlankFieldCanOrderAndFilter;
  }

  /**
   * Cached the same way as getSortType; a blank seqColumnType yields NotSeq. EntitySeq changes the
   * result of getBizType, the branches taken in addFieldSet and the seq flag on the added
   * ListField.
   */
  public SeqColumnType getSeqColType()
  {
    if (this.columnType == null) {
      this.columnType = SeqColumnType.valueOf(getSeqColumnType());
    }
    return this.columnType;
  }

  @SimplePropertyAttribute
  public String getSeqColumnType()
  {
    return StringUtils.isBlank(this.seqColumnType) ? SeqColumnType.NotSeq.name() : this.seqColumnType;
  }

  public void setSeqColumnType(String seqColumnType)
  {
    this.seqColumnType = seqColumnType;
  }

  public String getClassName()
  {
    return this.className;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public String getFieldName()
  {
    return this.fieldName;
  }

  public void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  @SimplePropertyAttribute(name="Hyperlink")
  public boolean isHyperlink()
  {
    return this.is_Hyperlink;
  }

  public void setHyperlink(boolean isHyperlink)
  {
    this.is_Hyperlink = isHyperlink;
  }

  @SimplePropertyAttribute
  public String getListFieldKey()
  {
    return this.listFieldKey;
  }

  public void setListFieldKey(String listFieldKey)
  {
    this.listFieldKey = listFieldKey;
  }

  /**
   * Picks the compare-type map that overrides the default operators. Under a ListGridView it comes
   * from the owning bill list's context, under a ListColumnGroup it comes from the group, and
   * otherwise an empty map means no overrides.
   */
  private Map<String, List<CompareType>> getFieldCompareTypeMap()
  {
    Map<String, List<CompareType>> fieldCompareTypeMap;
    if ((getParent() instanceof ListGridView))
    {
      BillList billList = ((ListGridView)getParent()).getParent();
      fieldCompareTypeMap = billList.getContext().getFieldCompareTypeMap();
    }
    else if ((getParent() instanceof ListColumnGroup))
    {
      ListColumnGroup listColumnGroup = (ListColumnGroup)getParent();
      fieldCompareTypeMap = listColumnGroup.getFieldCompareTypeMap();
    }
    else {
      fieldCompareTypeMap = new HashMap(0);
    }
    return fieldCompareTypeMap;
  }

  /**
   * Returns a list with at most one column map. It is empty when column ordering is off, or when a
   * later rule such as desensitizing, encryption or the fseq key has set sort to false.
   */
  public List<Map<String, Object>> getSortSetting(MainEntityType entityType)
  {
    List sortSetting = new ArrayList(1);
    if (isColumnOrder())
    {
      Map column = super.createColumn(entityType);
      column.put("k", getListFieldKey());

      // Can be null when the key does not resolve; fixColumnMeta then leaves the column unchanged.
      FilterField filterField = FilterField.create(entityType, getListFieldKey());

      initSeqFilterAndSort(column);
      // Unlike createColumn, this attaches operators whatever isColumnFilter says, and it calls
      // the basedata test directly instead of the overridable isListColumnEnumFilter.
      ListColumnCompareHelper.setColumnCompareOperators(filterField, column, getFieldCompareTypeMap(), getFieldName(), this::fireListColumnCompareTypesSetListenerByComboItems, this::fireListColumnCompareTypesSetListenerByCompareTypes, isListColumnBasedataFilter(filterField), getContext().getCanNotReadFields());
      fixColumnMeta(column, filterField);
      // initSeqFilterAndSort always stores a Boolean under sort, so this cast holds.
      if ((column != null) && (((Boolean)column.get("sort")).booleanValue())) {
        sortSetting.add(column);
      }
    }
    return sortSetting;
  }

  /**
   * Delegates to ListBillParameterLoader; isListColumnEnumFilter gives the same answer unless a
   * subclass overrides it.
   */
  static boolean isListColumnBasedataFilter(FilterField filterField)
  {
    return ListBillParameterLoader.isListColumnBasedataFilter(filterField);
  }

  boolean isListColumnEnumFilter(FilterField filterField)
  {
    return isListColumnBasedataFilter(filterField);
  }

  /**
   * Builds the client column map. It adds ln, tips and atw only when they are set, so the client
   * sees no key for false or null values. It then applies sort and filter flags and operators, and
   * fixColumnMeta runs last so its restrictions win.
   */
  public Map<String, Object> createColumn(MainEntityType entityType)
  {
    Map column = super.createColumn(entityType);

    if (this.is_Hyperlink) {
      column.put("ln", Boolean.valueOf(true));
    }

    if (getCtlTips() != null) {
      column.put("tips", getCtlTips());
    }

    if (isAutoTextWrap()) {
      column.put("atw", Boolean.valueOf(isAutoTextWrap()));
    }

    FilterField filterField = FilterField.create(entityType, getListFieldKey());

    initSeqFilterAndSort(column);

    // Operators are attached only when filtering is on, and fixColumnMeta may still switch the
    // filter flag off afterwards.
    if (isColumnFilter()) {
      ListColumnCompareHelper.setColumnCompareOperators(filterField, column, getFieldCompareTypeMap(), 
        getFieldName(), this::fireListColumnCompareTypesSetListenerByComboItems, this::fireListColumnCompareTypesSetListenerByCompareTypes, isListColumnEnumFilter(filterField), getContext().getCanNotReadFields());
    }

    fixColumnMeta(column, filterField);

    return column;
  }

  /**
   * Runs after the flags and operators are set and only narrows them: it sets sort or filter to
   * false and never back to true. It requires the column map to already hold a HashMap under
   * editor for date-time, decimal and desensitized fields.
   */
  private void fixColumnMeta(Map<String, Object> column, FilterField filterField)
  {
    if (filterField != null) {
      IDataEntityProperty fieldProp = filterField.getFieldProp();

      if (((fieldProp instanceof DateTimeProp)) || ((fieldProp instanceof DecimalProp)) || ((fieldProp instanceof TimeProp))) {
        column.put("isuf", Boolean.valueOf(true));
      }

      // Every resolved field gets a useregion value: the date-time or decimal property's own
      // setting, or else false.
      if ((fieldProp instanceof DateTimeProp))
        setDateTimeEditor(column, fieldProp);
      else if ((fieldProp instanceof DecimalProp)) {
        column.put("useregion", Boolean.valueOf(((DecimalProp)fieldProp).isUseRegion()));
        setDecimalEditor(column, fieldProp);
      }
      else {
        column.put("useregion", Boolean.valueOf(false));
      }
      String operateType = "LIST";
      // Non-null only for a field desensitized in list operations. The strategy lookups here and
      // below use the returned property, not fieldProp.
      IDataEntityProperty thisFieldProp = PrivacyCenterTools.isDesensitized(filterField, "LIST");
      if (thisFieldProp != null) {
        String strategy = PrivacyCenterUtils.getDesensitizeStrategy(thisFieldProp, "LIST", null);
        // Example: with search on desensitized data supported and strategy DESENSITIZE, both sort
        // and filter become false. With support and another strategy, such as CLICKVIEW, only sort
        // becomes false. Without support, both become false whatever the strategy is.
        boolean enabledReverseGeneration = PrivacyDataCenterManager.getPermissionService().isSupportSearch();
        if (enabledReverseGeneration) {
          boolean isDesensitizeStrategy = "DESENSITIZE".equals(strategy);
          column.put("sort", Boolean.valueOf(false));
          if (isDesensitizeStrategy) {
            column.put("filter", Boolean.valueOf(false));
            log.info("脱敏策略不符合查询条件，因此脱敏字段不能排序过滤, prop is {}", filterField.getFieldName());
          }
        } else {
          column.put("sort", Boolean.valueOf(false));
          column.put("filter", Boolean.valueOf(false));
          log.info("脱敏字段支持查询未开启，因此脱敏字段不能排序过滤, prop is {}", filterField.getFieldName());
        }
      }

      // Encrypted fields can never be sorted, and they also lose filtering when their source
      // property is a date-time.
      if (filterField.isEncryptField()) {
        log.info("加密字段不能排序, prop is {}", filterField.getFieldName());
        column.put("sort", Boolean.valueOf(false));
        if ((filterField.getSrcFieldProp() instanceof DateTimeProp)) {
          column.put("filter", Boolean.valueOf(false));
        }
      }
      // Marks the editor as private so the client can mask the value. canshowdetail is true only
      // for the CLICKVIEW strategy, and caneyeswitch copies the global privacy setting.
      if (thisFieldProp != null) {
        HashMap editor = (HashMap)column.get("editor");
        String strategy = PrivacyCenterUtils.getDesensitizeStrategy(thisFieldProp, operateType, null);

        boolean canShowDetail = false;
        if ("CLICKVIEW".equals(strategy)) {
          canShowDetail = true;
        }

        Map privacy = new HashMap(3);
        privacy.put("isprivacy", Boolean.valueOf(true));
        privacy.put("canshowdetail", Boolean.valueOf(canShowDetail));
        IPrivacyGlobalControl globalControl = PrivacyCenterUtils.getService().getGlobalControl();
        privacy.put("caneyeswitch", Boolean.valueOf(globalControl.isEyeSwitch()));

        editor.put("privacy", privacy);
      }

      // Administrative division fields can be filtered only through the AdminDivisionListColumn
      // subclass.
      if (((fieldProp instanceof AdminDivisionProp)) && (!(this instanceof AdminDivisionListColumn))) {
        column.put("filter", Boolean.valueOf(false));
      }
    }
  }

  /**
   * The fseq column can never be sorted or filtered; every other column takes its two flags
   * straight from the column options.
   */
  private void initSeqFilterAndSort(Map<String, Object> column)
  {
    if ("fseq".equals(getFieldKey())) {
      column.put("sort", Boolean.valueOf(false));
      column.put("filter", Boolean.valueOf(false));
    } else {
      column.put("sort", Boolean.valueOf(isColumnOrder()));
      column.put("filter", Boolean.valueOf(isColumnFilter()));
    }
  }

  /**
   * Exact class comparison, so only IntegerProp and LongProp themselves are skipped and subclasses
   * of them still get the sc and sz editor settings.
   */
  private void setDecimalEditor(Map<String, Object> column, IDataEntityProperty fieldProp) {
    if ((fieldProp.getClass().equals(IntegerProp.class)) || (fieldProp.getClass().equals(LongProp.class))) return;
    HashMap editor = (HashMap)column.get("editor");
    editor.put("sc", Integer.valueOf(10));
    editor.put("sz", Boolean.valueOf(true));
  }

  /**
   * Type defaults to datetime. It becomes date for a DateProp, or for a date-time property whose
   * region type is 1. Only the non-DateProp branch copies the property's useregion flag.
   */
  private void setDateTimeEditor(Map<String, Object> column, IDataEntityProperty fieldProp) {
    HashMap editor = (HashMap)column.get("editor");
    editor.put("today", KDDateUtils.now());
    editor.put("type", "datetime");
    if ((fieldProp instanceof DateProp))
      editor.put("type", "date");
    else {
      column.put("useregion", Boolean.valueOf(((DateTimeProp)fieldProp).isUseRegion()));
      if (((DateTimeProp)fieldProp).getRegionType() == 1)
        editor.put("type", "date");
    }
  }

  /**
   * All listeners share one event, so each sees the compare-type list as earlier listeners left
   * it; the list held by the event after the last listener is returned.
   */
  private List<ListColumnCompareType> fireListColumnCompareTypesSetListenerByCompareTypes(List<ListColumnCompareType> listColumnCompareTypes)
  {
    ListColumnCompareTypesSetEvent listColumnCompareTypesSetEvent = new ListColumnCompareTypesSetEvent(this, listColumnCompareTypes, getListFieldKey());
    for (ListColumnCompareTypesSetListener listColumnCompareTypesSetListener : this.listColumnCompareTypesSetListeners) {
      listColumnCompareTypesSetListener.listColumnCompareTypesSet(listColumnCompareTypesSetEvent);
    }
    return listColumnCompareTypesSetEvent.getListColumnCompareTypes();
  }

  /**
   * Same chaining as the method above, but for combo items. The helper passes this method in as a
   * callback for combo-based fields.
   */
  private List<ValueMapItem> fireListColumnCompareTypesSetListenerByComboItems(List<ValueMapItem> comboItems)
  {
    ListColumnCompareTypesSetEvent listColumnCompareTypesSetEvent = new ListColumnCompareTypesSetEvent(this, getListFieldKey(), comboItems);
    for (ListColumnCompareTypesSetListener listColumnCompareTypesSetListener : this.listColumnCompareTypesSetListeners) {
      listColumnCompareTypesSetListener.listColumnCompareTypesSet(listColumnCompareTypesSetEvent);
    }
    return listColumnCompareTypesSetEvent.getComboItems();
  }

  /**
   * Client value type. An entity sequence column is long, a FieldProp or basedata source reports
   * its own client type, and anything else, including an unresolved source, falls back to text.
   */
  protected String getBizType()
  {
    if (getSeqColType() == SeqColumnType.EntitySeq) {
      return "long";
    }
    if (this.srcFieldProp != null) {
      if ((this.srcFieldProp instanceof FieldProp))
        return ((FieldProp)this.srcFieldProp).getClientType();
      if ((this.srcFieldProp instanceof IBasedataField)) {
        return ((IBasedataField)this.srcFieldProp).getClientType(getFieldKey());
      }
    }
    return "text";
  }

  /**
   * Telephone properties report telephone; every other case defers to the base class.
   */
  String getOrgBizType()
  {
    if ((this.srcFieldProp instanceof TelephoneProp))
      return "telephone";
    return super.getOrgBizType();
  }

  /**
   * Same value as getListFieldKey; initSeqFilterAndSort and addFieldSet key on it.
   */
  public String getFieldKey()
  {
    return this.listFieldKey;
  }

  /**
   * Registers this column's field in fieldSet and fills in srcFieldProp, fieldName, entity name
   * and the header flag, which later calls depend on. Calling it twice does not add a duplicate,
   * because the second call takes the early-return branch below.
   */
  public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp)
  {
    String key = getFieldKey();
    ListField listField = fieldSet.get(getFieldKey());
    // If a simple field with a source property is already registered under this key, the column
    // adopts its metadata and returns without adding anything. Query entities and entity sequence
    // columns count as header fields of the list entity itself.
    if ((listField != null) && (!listField.isComplex()) && (listField.getSrcFieldProp() != null)) {
      this.srcFieldProp = listField.getSrcFieldProp();
      setFieldName(listField.getFieldName());
      if ((entityType instanceof QueryEntityType))
      {
        setHeaderField(true);
        setEntityName(entityType.getName());
      } else {
        if (getSeqColType() == SeqColumnType.EntitySeq) {
          setHeaderField(true);
          setEntityName(entityType.getName());
        } else {
          setHeaderField(!(listField.getSrcFieldProp().getParent() instanceof EntryType));
          setEntityName(listField.getSrcFieldProp().getParent().getName());
        }
      }
      return;
    }
    // Defaults used when the column is an entity sequence column, which needs no FilterField
    // lookup.
    boolean isFieldPropAliasEmpty = false;
    String joinPropertyName = null;
    if (getSeqColType() == SeqColumnType.EntitySeq) {
      setHeaderField(true);
      setEntityName(entityType.getName());
      setFieldName(getListFieldKey());
    } else {
      FilterField filterField = FilterField.create((MainEntityType)entityType, getListFieldKey());
      // An unknown field key is a hard error naming the entity and the key, and nothing is added
      // to fieldSet.
      if (filterField == null) {
        throw new KDBizException(BosErrorCode.fieldNotExist, new Object[] { entityType
          .getName(), 
          String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), 
          new Object[] { getListFieldKey(), "FIELDNOTEXISTS000020" }) });
      }

      if (filterField.getJoinProperty() != null) {
        joinPropertyName = filterField.getJoinProperty().getName();
      }
      isFieldPropAliasEmpty = filterField.isFieldPropAliasEmpty();
      this.srcFieldProp = filterField.getSrcFieldProp();
      setFieldName(filterField.getFullFieldName());
      if ((entityType instanceof QueryEntityType))
      {
        setHeaderField(true);
        setEntityName(entityType.getName());
      } else {
        // A property whose parent is an EntryType belongs to an entry, so it is not a header field
        // and its entity name is the entry's name.
        setHeaderField(!(this.srcFieldProp.getParent() instanceof EntryType));
        setEntityName(this.srcFieldProp.getParent().getName());
      }
    }

    // With withoutDetailEntry set, entry fields keep the metadata set above but are left out of
    // fieldSet.
    if ((withoutDetailEntry) && (this.srcFieldProp != null) && ((this.srcFieldProp.getParent() instanceof EntryType))) {
      return;
    }
    ListField field = createListColumnField(key);

    // The new field copies the column's resolved metadata; it is visible unless isListColumnHidden
    // says otherwise for this entity, show parameter and lookup mode.
    field.setVisible(!isListColumnHidden(entityType, isListShowParameter, isLookUp));
    field.setFieldPropAliasEmpty(isFieldPropAliasEmpty);
    field.setEntityName(getEntityName());
    field.setClient(true);
    field.setSeq(getSeqColType() == SeqColumnType.EntitySeq);
    field.setFieldName(this.fieldName);
    field.setSrcFieldProp(this.srcFieldProp);
    field.setSortType(getSortType());
    field.setHeader(getCaption());

    fieldSet.put(key, field);
    // An ItemClassProp depends on a separate type property. Example: if its type property name is
    // not yet in fieldSet, it is resolved and added as a control field, and then linked to this
    // field either way.
    if ((this.srcFieldProp instanceof ItemClassProp)) {
      ItemClassProp prop = (ItemClassProp)this.srcFieldProp;
      String itemTypeKey = prop.getTypePropName();
      if (StringUtils.isNotBlank(itemTypeKey)) {
        if (!fieldSet.containsKey(itemTypeKey)) {
          FilterField itemTypeFld = FilterField.create((MainEntityType)entityType, itemTypeKey);
          addControlField(fieldSet, itemTypeFld.getSrcFieldProp(), itemTypeKey, itemTypeFld.getFullFieldName());
        }
        ListField controlListField = fieldSet.get(itemTypeKey);
        field.setControlField(controlListField);
      }
    }
  }

  /**
   * Factory hook that subclasses can override to supply their own ListField type.
   */
  protected ListField createListColumnField(String key) {
    return new ListField(key);
  }

  /**
   * Adds a field that the list query loads for another field's sake. It uses the parent entity of
   * srcFieldProp and the ORM name supplied by the caller, and replaces any field under the same
   * key.
   */
  @SdkInternal
  protected void addControlField(Map<String, ListField> fieldSet, IDataEntityProperty srcFieldProp, String typePropName, String ormFieldName)
  {
    ListField field = new ListField(typePropName);
    field.setEntityName(srcFieldProp.getParent().getName());
    field.setFieldName(ormFieldName);
    field.setSrcFieldProp(srcFieldProp);

    fieldSet.put(field.getKey(), field);
  }

  public String toString()
  {
    return this.listFieldKey;
  }

  /**
   * Checks only the part before the first dot. Example: for the key customer.name, the column is
   * unreadable when customer is among the rule's unreadable fields.
   */
  public boolean isCanNotRead(FieldControlRule fieldControlRule)
  {
    return fieldControlRule.getCanNotReadFields().contains(getListFieldKey().split("\\.")[0]);
  }
  @ComplexPropertyAttribute
  public Tips getCtlTips() {
    return this.ctlTips;
  }

  /**
   * A null argument is ignored, so once tips are set they cannot be cleared through this setter.
   */
  public void setCtlTips(Tips ctlTips) {
    if (ctlTips != null)
      this.ctlTips = ctlTips;
  }

  @SimplePropertyAttribute(name="AutoTextWrap")
  public boolean isAutoTextWrap() {
    return this.autoTextWrap;
  }

  public void setAutoTextWrap(boolean autoTextWrap) {
    this.autoTextWrap = autoTextWrap;
  }
}
