/*
 * Holds the settings and per-page state of a list query panel control, and builds from them the
 * client configuration map sent to the front end. Runtime values that must outlive one request are
 * kept in a ListCache rather than in plain fields: cached filter values, link-query ids and the
 * filter mode. That cache is bound to the page cache and this control's key and is created lazily
 * by getListCache. Entity metadata is resolved lazily from billFormId or entityId.
 * createClientConfig fires listeners, gathers the flat or traditional filter mode through
 * collectFilterMode, and reads system and bill parameters to add optional flags.
 */
package kd.bos.filter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.events.CloseQueryByOrListener;
import kd.bos.filter.events.ExpandListener;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedListener;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.filter.events.SetFilterContainerFlatListener;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetListener;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.control.events.filter.SchemeValidateListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.FilterControlContext;
import kd.bos.list.IListView;
import kd.bos.list.ITemplateControl;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

    /**
     * Per-field comparison types. setCompareTypeConfig sets this to null, so no entry built from
     * an older config survives a config change.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap;

    private static final String VALUE2 = "value";
    /**
     * Used by createClientConfig to record why the disableLookup parameter could not be read.
     */
    private static final Log log = LogFactory.getLog(FilterContainer.class);
    private static final String FASTFILTER_ALL_KEY = "quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f";
    //过滤器模型类名
    private String filterModelClassName = "kd.bos.mvc.list.ListFilterModel";
    /**
     * Filter model for the current bill. It is cleared together with entityType whenever
     * setBillFormId changes the bill.
     */
    private IFilterModel filterModel;
    /**
     * Lazily resolved by getEntityType. It is cleared by setBillFormId and can be injected
     * directly through setEntityType.
     */
    private MainEntityType entityType;
    /**
     * Created on first use by getListCache. Do not read this field directly, because it stays null
     * until that call.
     */
    private ListCache listCache = null;
    private FilterContainerCache filterContainerCache = null;
    /**
     * Defaults to true, matching the DefaultValueAttribute on isDefCollapse. createClientConfig
     * sends the value only when it is false.
     */
    private boolean defCollapse = true;
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String BOSFORMCORE = "bos-form-core";
    private static final String FASTFILTER = "fastfilter";
    private static final String CUSTOMFILTER = "customfilter";
    private static final String SCHEMEFILTER = "schemefilter";
    private static final String FIEIDNAME = "FieldName";
    private static final String VALUE = "Value";
    private static final String SCHEME = "scheme";
    private static final String ADVANCE = "advance";
    private static final String MAINFILTERCONTENT = "mainFilterContent";
    private static final String ARCHIVEKEY = "archiveKey";
    private static final String TRIGGERSEARCH = "triggerSearch";
    private static final String SCHEMEID = "schemeId";
    private Object mainFilterContent = null;
    private boolean mainFilterFlag = false;
    private Object mainFilter;
    private boolean againLinkSearch = false;
    private Boolean isAllSchemeMode;
    private static final String REF_BILL_CALLBACK_PREFIX = "RefBill";

    private CompareTypeConfig compareTypeConfig;
    private String linkQueryDescription;
    private LinkQueryPkIdCollection linkQueryPkIdCollection;

    /**
     * The cache is keyed by this control's key, so two filter containers on one page keep separate
     * state. The first call needs getView() to return a view that provides an IPageCache.
     */
    protected ListCache getListCache() {
        if (listCache == null) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            listCache = new ListCache(pageCache, this.getKey());
        }
        return listCache;
    }

    /**
     * 获取字段可用的查询条件
     */
    @ComplexPropertyAttribute
    @Deprecated
    @SdkInternal
    public CompareTypeConfig getCompareTypeConfig() {
        return compareTypeConfig;
    }

    /**
     * 字段可用的查询条件
     */
    @Deprecated
    @SdkInternal
    public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
        // The derived per-field map is dropped here so it cannot disagree with the new config.
        this.fieldCompareTypeMap = null;
    }

    /**
     * 获取带参的显示字段
     */
    public String getLinkQueryDescription() {
        return linkQueryDescription;
    }

    /**
     * 设置带参的显示字段名称
     */
    public void setLinkQueryDescription(String linkQueryDescription) {
        this.linkQueryDescription = linkQueryDescription;
    }

    /**
     * On the first call, or while the field is still null, the collection is read from the list
     * cache and againLinkSearch is set to true. If the cache also holds nothing, each later call
     * repeats the read.
     */
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        if (linkQueryPkIdCollection == null) {
            linkQueryPkIdCollection = this.getListCache().getLinkQueryPkIdCollection();
            againLinkSearch = true;
        }
        return linkQueryPkIdCollection;
    }

    /**
     * Writes to both the field and the list cache. The getter then returns the value within this
     * request, and a later request that starts with an empty field can reload it from the cache.
     */
    public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
        this.getListCache().putLinkQueryPkIdCollection(linkQueryPkIdCollection);
    }

    /**
     * 获取缓存的过滤控件的值
     */
    public FilterContainerFilterValues getCachedFilterValues() {
        // Always reads through the list cache with no local copy, so the result reflects whatever
        // setCachedFilterValues last stored for this page and key.
        return this.getListCache().getCachedFilterValues();
    }

    /**
     * 设置缓存的过滤控件的值
     */
    @Override
    @SdkInternal
    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        this.getListCache().setCachedFilterValues(cachedFilterValues);
    }

    //快速查询的fieldName
    private List<String> searchFields = new ArrayList<>();

    @SdkInternal
    public List<String> getSearchFields() {
        return searchFields;
    }

    @SdkInternal
    public void setSearchFields(List<String> searchFields) {
        this.searchFields = searchFields;
    }

    /**
     * Quick-search values keyed by field name. The setter replaces the whole map rather than
     * merging into it.
     */
    Map<String, List<Object>> searchValueMap = new HashMap<>();

    public Map<String, List<Object>> getSearchValueMap() {
        return searchValueMap;
    }

    public void setSearchValueMap(Map<String, List<Object>> searchValueMap) {
        this.searchValueMap = searchValueMap;
    }

    /**
     * SetFilterEvent consumers. The setter replaces the list, which drops anything registered
     * earlier through addSetFilterListeners.
     */
    private List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();

    public void addSetFilterListeners(Consumer<SetFilterEvent> setFilterListener) {
        this.setFilterListeners.add(setFilterListener);
    }

    public List<Consumer<SetFilterEvent>> getSetFilterListeners() {
        return setFilterListeners;
    }

    public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
        this.setFilterListeners = setFilterListeners;
    }

    //勾选了组织权限控制的发布到组织id
    List<Long> selectedMainOrgIds = new ArrayList<>();

    @Deprecated
    @SdkInternal
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Deprecated
    @SdkInternal
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }


    @Deprecated
    public Map<String, Object> getSelectedValues() {
        return getListCache().getSelectedValues();
    }

    private ControlContext context = null;

    /**
     * Stamps this control's key into the given context, so the caller's object is modified. A null
     * argument fails on that call.
     */
    @SdkInternal
    public void setContext(ControlContext context) {
        this.context = context;
        this.context.setFilterControlKey(this.getKey());
    }

    @SdkInternal
    public ControlContext getContext() {
        // When no context was set, a fresh one wrapping a new FilterControlContext is created and
        // tagged with this control's key. Later calls then return that same instance.
        if (context == null) {
            context = new ControlContext(new FilterControlContext());
            context.setFilterControlKey(this.getKey());
        }
        return context;
    }

    /**
     * Whether quick search covers all fields, exposed to the designer as QuickSearchAll.
     */
    private boolean quickSearchAll;

    /**
     * 是否全部快速查询
     */
    @SimplePropertyAttribute(name = "QuickSearchAll")
    @SdkInternal
    public boolean isQuickSearchAll() {
        return quickSearchAll;
    }

    /**
     * 设置是否全部快速查询
     */
    @SdkInternal
    public void setQuickSearchAll(boolean quickSearchAll) {
        this.quickSearchAll = quickSearchAll;
    }

    //过滤方案id
    private String schemeId;

    /**
     * 获取方案id
     */
    public String getSchemeId() {
        return schemeId;
    }

    /**
     * 设置方案id
     */
    @KSMethod
    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    private int visible;

    @SimplePropertyAttribute
    @SdkInternal
    public int getVisible() {
        return visible;
    }

    /**
     * Stores the visibility value that createClientConfig sends under "vi". When isInvisible() is
     * true, "vi" is sent as 0 whatever this value holds.
     */
    @Override
    @SdkInternal
    public void setVisible(int visible) {
        this.visible = visible;
    }

    private Tips ctlTips;

    @ComplexPropertyAttribute
    @SdkInternal
    public Tips getCtlTips() {
        return ctlTips;
    }

    @SdkInternal
    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "DefCollapse")
    @DefaultValueAttribute("true")
    @SdkInternal
    public boolean isDefCollapse() {
        return defCollapse;
    }

    @KSMethod
    @SdkInternal
    public void setDefCollapse(boolean defCollapse) {
        this.defCollapse = defCollapse;
    }

    /**
     * Registered listeners. Within this class, createClientConfig fires the
     * base-data-search-closed listeners, and collectFilterMode fires the flat-mode listeners.
     */
    private List<SwitchModeListener> switchModeListeners = new ArrayList<>();

    public void addSwitchModeListener(SwitchModeListener listener) {
        switchModeListeners.add(listener);
    }

    private List<SetFilterContainerBaseDataSearchClosedListener> setFilterContainerBaseDataSearchClosedListeners = new ArrayList<>();

    public void addSetFilterContainerBaseDataSearchClosedListener(SetFilterContainerBaseDataSearchClosedListener listener) {
        this.setFilterContainerBaseDataSearchClosedListeners.add(listener);
    }


    private List<SetFilterContainerFlatListener> setFilterContainerFlatListeners = new ArrayList<>();

    @Deprecated
    @SdkInternal
    public void addSetFilterContainerFlatListener(SetFilterContainerFlatListener listener) {
        this.setFilterContainerFlatListeners.add(listener);
    }

    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        beforeBindDataListeners.add(listener);
    }

    protected List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        afterBindDataListeners.add(listener);
    }

    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    private List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    protected List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();

    public void addAfterSearchClickListener(AfterSearchClickListener listener) {
        afterSearchClickListeners.add(listener);
    }

    private List<FilterContainerInitListener> filterContainerInitListeners = new ArrayList<>();

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        this.filterContainerInitListeners.add(listener);
    }

    private List<BaseDataColumnDependFieldSetListener> baseDataColumnDependFieldSetListeners = new ArrayList<>();

    public void addBaseDataColumnDependFieldSetListener(BaseDataColumnDependFieldSetListener listener) {
        this.baseDataColumnDependFieldSetListeners.add(listener);
    }

    /**
     * 过滤器收集条件时的且/或查询条件监听器
     */
    private List<CloseQueryByOrListener> queryByOrListeners = new ArrayList<>();

    public void addQueryByOrListener(CloseQueryByOrListener listener) {
        this.queryByOrListeners.add(listener);
    }

    private List<ExpandListener> expandListeners = new ArrayList<>(10);

    /**
     * 添加折叠、展开监听器
     *
     * @param listener 监听器
     */
    public void addExpandListener(ExpandListener listener) {
        expandListeners.add(listener);
    }

    private List<SchemeValidateListener> schemeValidateListeners = new ArrayList<>(10);

    public void addSchemeValidateListener(SchemeValidateListener schemeValidateListener) {
        schemeValidateListeners.add(schemeValidateListener);
    }

    /**
     * Takes effect only when FilterSchemeUIProxy also reports that scheme sharing is needed. Both
     * must be true for createClientConfig to add isNeedShareScheme.
     */
    private boolean isNeedShareScheme = false;

    public boolean isNeedShareScheme() {
        return isNeedShareScheme;
    }

    public void setNeedShareScheme(boolean isNeedShareScheme) {
        this.isNeedShareScheme = isNeedShareScheme;
    }

    private LocaleString title;

    @SimplePropertyAttribute
    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    private String billFormId;
    private String entityId;

    /**
     * Clearing entityType and filterModel forces both to be rebuilt for the new bill. The cached
     * entityId is not cleared.
     */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
        this.entityType = null;
        this.filterModel = null;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getFilterModelClassName() {
        return filterModelClassName;
    }

    public void setFilterModelClassName(String filterModelClassName) {
        this.filterModelClassName = filterModelClassName;
    }


    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Resolution order: if billFormId is set and entityId is blank, entityId comes from the form
     * config. A still-blank entityId throws metaNotFound naming this control's key. Otherwise the
     * type is loaded once and kept, and a missing type throws metaNotFound naming the entity id.
     * For example, billFormId "x" with no entityId gets its id from x's form config on the first
     * call, and later calls reuse both values.
     */
    public MainEntityType getEntityType() {
        if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
            entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
        }
        if (StringUtils.isBlank(getEntityId())) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{String.format(
                    ResManager.loadKDString("%s实体标识不能为空。", "FilterContainer_0", BOSFORMCORE, new Object[0]), this.getKey())});
        }
        if (entityType == null) {
            this.entityType = EntityMetadataCache.getDataEntityType(entityId);
        }
        if (entityType == null) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{String
                    .format(ResManager.loadKDString("%s实体元数据不存在。", "FilterContainer_1", BOSFORMCORE, new Object[0]), entityId)});
        }
        return this.entityType;
    }

    private StringBuilder sb = new StringBuilder();

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * The fallback at step 3 calls getEntityType, so it can throw when no entity id can be
     * resolved.
     */
    private String getEntryEntity() {
        // 1. 优先取控件上下文中的单据体。
        if (StringUtils.isNotBlank(this.getContext().getEntryEntity())) {
            return this.getContext().getEntryEntity();
        }

        // 2. 其次取缓存中的单据体。
        String entryEntity = this.getListCache().getBillEntryEntity();
        if (StringUtils.isNotBlank(entryEntity)) {
            return entryEntity;
        }

        // 3. 获取第一个固定属性的单据体。
        return getFirstEntryEntity(this.getFixedEntryEntityDtos(), this.getEntityType(),
                this.getContext().getBillListEntityId());
    }


    /**
     * Whether and/or query conditions are allowed. A null value means not yet decided.
     */
    private Boolean isOrQuery;//是否可以使用且 或 查询标志
    Map<String, Object> userCommonFilterConfig;

    /**
     * 创建客户端配置项
     */
    @Override
    @SdkInternal
    public Map<String, Object> createClientConfig() {
        // Starts from the container's own config and overwrites "type" so the client renders a
        // list query panel.
        Map<String, Object> map = super.createClientConfig();
        map.put("type", ClientControlTypes.ListQueryPanel);
        if (this.isInvisible()) {
            map.put("vi", 0);
        } else {
            map.put("vi", this.getVisible());
        }
        if (this.getCtlTips() != null) {
            map.put("tips", this.getCtlTips());
        }

        // Collapsed is the default, so only the non-default false value is sent.
        if (!this.isDefCollapse()) {
            map.put("defaultCollapse", this.isDefCollapse());
        }

        // One shared event object is passed to every listener in registration order, so each
        // listener sees the field names added by the ones before it.
        SetFilterContainerBaseDataSearchClosedEvent setFilterContainerBaseDataSearchClosedEvent = new SetFilterContainerBaseDataSearchClosedEvent(this);
        for (SetFilterContainerBaseDataSearchClosedListener searchClosedListener : setFilterContainerBaseDataSearchClosedListeners) {
            searchClosedListener.setFilterContainerBaseDataSearchClosed(setFilterContainerBaseDataSearchClosedEvent);
        }
        Collection<String> fieldNames = setFilterContainerBaseDataSearchClosedEvent.getFieldNames();
        // The key is sent only when at least one listener named a field.
        if (!fieldNames.isEmpty()) {
            map.put("closeBaseDataFieldsSearch", fieldNames);
        }
        // 收集过滤模式
        this.collectFilterMode(map);

        if (isNeedShareScheme && FilterSchemeUIProxy.isNeedShareScheme()) {
            map.put("isNeedShareScheme", true);
        }

        // A null map or any value other than "0" (missing counts as "1") allows the scheme flag.
        // For example, {enableF7Scheme: "0"} suppresses it.
        Map<String, String> enableF7SchemeMap = (Map<String, String>) ListSysPublicParameter.loadCustom("enableF7Scheme");
        if (isListView() && isLookUp() && FilterSchemeUIProxy.isNeedShareScheme() && (enableF7SchemeMap == null || !"0".equals(enableF7SchemeMap.getOrDefault("enableF7Scheme", "1")))) {
            Object enableForScheme = ListBillParameterLoader.load(this.getEntityName(), "enablescheme");
            // A bill with no enablescheme parameter is treated as having schemes enabled.
            map.put("enablescheme", enableForScheme == null ? Boolean.valueOf(true) : enableForScheme);
        }
        // 不区分lookup，全用这个开关控制
        Object listtriggersearch = ListSysPublicParameter.option("listtriggersearch");
        // Only the exact string "0" turns off trigger search, and only on list views. Any other
        // value or null leaves the client default.
        if (isListView() && listtriggersearch != null && listtriggersearch.equals("0")) {
            map.put("triggersearch", false);
        }
        Boolean disablelookup;
        try {
            // When loadCustom returns null, getOrDefault throws. The catch then logs the cause and
            // falls back to false, so a missing parameter never stops the config from being built.
            Map<String, String> disablelookupMap = (Map<String, String>) ListSysPublicParameter.loadCustom("disableLookup");
            disablelookup = Boolean.valueOf(disablelookupMap.getOrDefault("disableLookup", "false"));
        } catch (Exception ex) {
            log.info(ex.getCause() != null ? ex.getCause().toString() : ex.getMessage());
            disablelookup = false;
        }
        if (disablelookup) {
            map.put("dlk", true);
        }
        return map;
    }

    /**
     * Flat-mode collection and several parameter-driven flags apply only when the hosting view is
     * a list view.
     */
    private boolean isListView() {
        return this.getView() instanceof IListView;
    }

    /**
     * Decides whether the filter area starts in flat or traditional mode and records the
     * designer's choice in both the list cache and the grid view.
     */
    private void collectFilterMode(Map<String, Object> map) {
        // 不是列表，不处理。
        if (!isListView()) {
            return;
        }

        SetFilterContainerFlatEvent setFilterContainerFlatEvent = new SetFilterContainerFlatEvent(this);
        //设计的过滤模式,平铺或者传统
        FilterGridView filterGridView = this.getFilterGridView();
        // A default grid view keeps the design-time checks below from failing on a null.
        if (filterGridView == null) {
            // 未配置过滤区域时使用默认过滤区域
            filterGridView = new FilterGridView();
        }

        // 过滤器平铺开关
        Object gnewfilter = ListSysPublicParameter.option("gnewfilter");

        Optional<Integer> filterMode = this.getListCache().getFilterMode();
        // 是否开启平铺过滤器
        boolean isDesignNewFilter = filterGridView.isNewFilter() || Boolean.TRUE.equals(gnewfilter);
        getListCache().setDesignNewFilter(isDesignNewFilter);
        filterGridView.setDesignerNewFilter(isDesignNewFilter);
        // A cached mode wins over the design flag. A cached 1 gives flat, any other cached value
        // gives traditional, and an empty cache falls back to the design flag.
        boolean isnewfilter = filterMode.map(integer -> integer == 1).orElse(isDesignNewFilter);

        //动态的平铺模式（通过setFilterContainerFlat接口设置的平铺模式）
        Optional<Boolean> newFilter = this.getListCache().isNewFilter();
        // Listeners are consulted only while the cache holds no flat setting. If none of them
        // turns flat on, false is cached and the listeners are skipped on later calls. If one does
        // turn it on, nothing is cached and newfilter is not sent, so they run again next time.
        if (!newFilter.isPresent()) {
            for (SetFilterContainerFlatListener setFilterContainerFlatListener : setFilterContainerFlatListeners) {
                setFilterContainerFlatListener.setFilterContainerFlat(setFilterContainerFlatEvent);
            }
            // 监听器未开启平铺时，关闭平铺模式。
            if (!(setFilterContainerFlatEvent.isNewFilter())) {
                this.getListCache().setNewFilter(false);
                map.put("newfilter", false);
            }
        } else {
            // With a cached setting present, newfilter is always sent as false, whatever that
            // cached value is.
            map.put("newfilter", false);
        }
        //设置前端初始化的查询过滤器的模式   1:平铺 其他:传统
        map.put("switchfiltermode", isnewfilter ? 1 : 0);
    }

    /**
     * Returns the last map in the customfilter list, taken as the current common filter. It
     * returns null when the input is null, the key is absent or the list is empty.
     */
    private Map<String, List<Object>> getCurrentCommonFilter(Map<String, List<Map<String, List<Object>>>> filterValues) {
        if (filterValues == null) {
            return null;
        }
        List<Map<String, List<Object>>> filter = filterValues.get(CUSTOMFILTER);
        Map<String, List<Object>> currentCommonFilter = null;
        if (filter != null && !filter.isEmpty()) {
            currentCommonFilter = filter.get(filter.size() - 1);
        }
        return currentCommonFilter;
    }

}
