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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.list.OrgFullNameFetcher;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.filter.events.CloseQueryByOrListener;
import kd.bos.filter.events.ExpandEvent;
import kd.bos.filter.events.ExpandListener;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedListener;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.filter.events.SetFilterContainerFlatListener;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.filter.model.NlpAnalysisHttpResponse;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.CoreLicenseServiceFacade;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageProxy;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.FilterContainerSearchType;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SwitchModeEvent;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.control.events.filter.SchemeValidateListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.IListColumnsSetting;
import kd.bos.form.plugin.IListSortSetting;
import kd.bos.gpt.api.DevAssistantService;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.FieldSort;
import kd.bos.list.FilterControlContext;
import kd.bos.list.IListView;
import kd.bos.list.ITemplateControl;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListBillParameterLoader;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.list.UserListColumnSettingCache;
import kd.bos.list.UserSortSettingCache;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.SchemeQuery;
import kd.bos.log.OpLogParameter;
import kd.bos.log.OpLogServiceUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.ORMException;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.ExceedShardingQueryLimit;
import kd.bos.xdb.mservice.ShardingMetadataService;
import kd.bos.xdb.mservice.ShardingMetadataServiceImpl;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

    /**
     * Per-field comparison types. setCompareTypeConfig sets this to null, so no entry built from
     * an older config survives a config change.
     */
	/**
	 * Built once by getFieldCompareTypeMap; a field can map to several compare types.
	 */
    private Map<String, List<CompareType>> fieldCompareTypeMap;

    private static final String VALUE2 = "value";
    /**
     * Used by createClientConfig to record why the disableLookup parameter could not be read.
     */
	/**
	 * Used only to record user-setting saves that fail; a failed save never interrupts the caller.
	 */
    private static final Log log = LogFactory.getLog(FilterContainer.class);
    private static final String FASTFILTER_ALL_KEY = "quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f";
    //过滤器模型类名
    private String filterModelClassName = "kd.bos.mvc.list.ListFilterModel";
    /**
     * Filter model for the current bill. It is cleared together with entityType whenever
     * setBillFormId changes the bill.
     */
	/**
	 * Created on the first getFilterModel call from getFilterModelClassName and reused afterwards,
	 * although its settings are reapplied on every call.
	 */
    /**
     * Read by the listener registered in addSearchClickListener to copy its selected main org ids
     * to the list view.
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
	/**
	 * Holds the current scheme id, the page ids of the column and sort setting views, and the user
	 * column and sort caches that schemeSearch resets and rebuilds.
	 */
    private ListCache listCache = null;
	/**
	 * Created on first use by getFilterContainerCache, so code reaches it through that method
	 * rather than reading the field.
	 */
    private FilterContainerCache filterContainerCache = null;
    /**
     * Defaults to true, matching the DefaultValueAttribute on isDefCollapse. createClientConfig
     * sends the value only when it is false.
     */
    private boolean defCollapse = true;
    /**
     * Used only by convertDescToCompare to rewrite date and time words into one fixed text
     * pattern; one instance is shared by every call on this container.
     */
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
	/**
	 * These three values reach the client under the smart key only while mainFilterFlag is true.
	 */
    /**
     * Holds the searchValueMap entry under "mainFilterContent" once buildSmartFilterContent has
     * run.
     */
    private Object mainFilterContent = null;
    /**
     * Set to true by buildSmartFilterContent whenever searchValueMap has a "mainFilterContent"
     * entry.
     */
    private boolean mainFilterFlag = false;
    /**
     * The data part of the parsed NLP response, after its filter values have gone through
     * convertDescToCompare.
     */
    private Object mainFilter;
	/**
	 * Rendered as againLinkSearch in the scheme section of the client metadata.
	 */
    private boolean againLinkSearch = false;
	/**
	 * Stays null until isAllSchemeMode() first runs, and then holds the loaded value for the rest
	 * of the instance.
	 */
	//全部方案模式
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
	/**
	 * Field names that initFastSearchGridView makes sure exist as FastSearchGridView columns;
	 * while this list is empty the fast search view is left untouched. searchValueMap supplies
	 * default values keyed by the same field names.
	 */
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
	// 快速搜索框初始化搜索字段
    /**
     * Maps a field name, the first entry of a fast filter's "FieldName" list, to that filter's
     * "Value" list, so later default building can reuse the searched values.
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
	// 选中的主组织ID
    /**
     * Replaced with a new empty list when switchFilterMode replays a linked query, so no earlier
     * org choice carries over.
     */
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

	/**
	 * While this is null, isLookUp() reports false.
	 */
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
	/**
	 * Overwritten from cached metadata in setMetadata; the client metadata carries quickSearchAll
	 * only when it is false.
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
    /**
     * Preferred scheme id that loadSchemeList passes to FilterSchemeService.getDefaultScheme when
     * choosing which scheme to load.
     */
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
    /**
     * Handed to the FilterControlHelper in switchFilterMode, and notified directly there after a
     * linked-query switch.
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

	/**
	 * Called at the very start of bindData, before any metadata or filter work.
	 */
    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        beforeBindDataListeners.add(listener);
    }

	/**
	 * Called only after super.bindData, so these listeners see the fully bound control.
	 */
    protected List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        afterBindDataListeners.add(listener);
    }

    /**
     * Handed by reference to every FilterControlHelper built in createFilterControlHelper, so
     * listeners added here reach each F7 form the helper creates.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

	/**
	 * setCommonFilterConfig inserts its listener at index 0, so that listener comes before every
	 * listener added earlier in list order.
	 */
	/**
	 * Passed to each FilterControlHelper that filterSearchClick creates, so listeners added here
	 * fire during parsing.
	 */
    private List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    /**
     * Each listener gets the same SearchClickEvent during a linked-query switch, and it is built
     * before any mode listener runs.
     */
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
	/**
	 * Consulted by initQueryBy only when the computed or-query flag is already true.
	 */
    private List<CloseQueryByOrListener> queryByOrListeners = new ArrayList<>();

    public void addQueryByOrListener(CloseQueryByOrListener listener) {
        this.queryByOrListeners.add(listener);
    }

	// 扩展/收起事件
    private List<ExpandListener> expandListeners = new ArrayList<>(10);

    /**
     * 添加折叠、展开监听器
     *
     * @param listener 监听器
     */
    public void addExpandListener(ExpandListener listener) {
        expandListeners.add(listener);
    }

    /**
     * Consulted in registration order by the validation callback of saveSchemeInner; the first one
     * that returns false stops the save.
     */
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

	/**
	 * Its text is added to the diagnostic message that is logged when default filter loading fails
	 * with variableNameNotFound.
	 */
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
	/**
	 * Null means not yet known; isOrQuery() then falls back to the page cache value written by
	 * cacheIsOrQuery.
	 */
    /**
     * Mirror of the page cache value under "ioq"; cacheIsOrQuery writes both together.
     */
    private Boolean isOrQuery;//是否可以使用且 或 查询标志
	/**
	 * Loaded lazily by getUserCommonFilterConfig, but collectFilterColumnsClientMeta reads the
	 * field directly, so that getter must have run first or the field is still null.
	 */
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
        Map<String, String> enableF7SchemeMap = ListSysPublicParameter.loadCustom("enableF7Scheme");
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
            Map<String, String> disablelookupMap = ListSysPublicParameter.loadCustom("disableLookup");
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

/*
 * Builds and binds the filter panel of a list or lookup view. bindData drives everything in a
 * fixed order: it notifies the before-bind listeners, resolves the entity and its entry entities,
 * and decides whether queries are joined with "or". It then loads the filter schemes and fills the
 * shared context, either from link-query primary keys or from cached, scheme or default filter
 * values. Finally it pushes the search mode, archive info and scheme list to the client, runs
 * super.bindData and the after-bind listeners, and saves the page cache. The or-query flag and the
 * all-scheme-mode flag are computed once per instance and kept in fields.
 */
/*
 * 过滤面板容器
 */

	/**
	 * Gets its answer from the field first, then from the page cache, then defaults to false, and
	 * stores the answer in the field so the page cache is read at most once per instance.
	 */
	private boolean isOrQuery() {
		if (this.isOrQuery != null) {
			return this.isOrQuery;
		}

		// 未初始化时从页面缓存读取
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		String isOrQueryStr = pageCache.get(getIsOrQueryKey());
		if (isOrQueryStr != null) {
			// parseBoolean yields true only for "true" in any case, so any other cached text
			// counts as false.
			boolean isOrQuery = Boolean.parseBoolean(isOrQueryStr);
			this.isOrQuery = isOrQuery;
			return isOrQuery;
		}

		this.isOrQuery = false;
		return false;
	}

	boolean isLookUp() {
		return this.context != null ? this.context.isLookup() : false;
	}

	/**
	 * Reads the public parameter once; if loading it throws, the exception's cause or message is
	 * logged at info level and the mode falls back to false instead of failing the bind.
	 */
	private boolean isAllSchemeMode() {

		if (this.isAllSchemeMode != null) {
			return this.isAllSchemeMode;
		}

		try {
			// When the map lacks the key, the default "false" makes the mode off.
			Map<String, String> map = ListSysPublicParameter.loadCustom("isallschememode");
			this.isAllSchemeMode = Boolean.parseBoolean(map.getOrDefault("isallschememode", "false"));

		} catch (Exception ex) {
			log.info(ex.getCause() == null ? ex.getMessage() : ex.getCause().toString());
			this.isAllSchemeMode = Boolean.FALSE;
		}
		return this.isAllSchemeMode;
	}

	@Override
	public void bindData(BindingContext bctx) {
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : this.beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}

		setMetadata();

		initContextControlFilters();

		// has link query, load contain values
		getContext().setInitDefaultValues(this.getLinkQueryPkIdCollection().isEmpty());

		// 是否按or方式查询
		this.isOrQuery = this.initQueryBy();

		// 初始化页面
		this.initFilterGridView();
		this.pluginInit();
		List<EntryEntityDto> fixedEntryEntityDtos = this.getFixedEntryEntityDtos();

		// Collects diagnostic text that is used only if the default filter load fails.
		String metStr = "FilterContainer.bindData log:";
		if (this.entityType == null) {
			metStr += " entityType is null. ";
		}
		if (StringUtils.isNotBlank(this.billFormId)) {
			metStr += " billFormId = " + this.billFormId + ", entityid = "
					+ FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
		} else if (StringUtils.isNotBlank(entityId)) {
			metStr += " billFormId is null , entityid = " + entityId;
		}

		// 设置实体类型
		MainEntityType met = this.getEntityType();

		metStr += String.format(".  getEntityType: formid=%s, entityid=%s, propnames=%s",
				billFormId, entityId, met.getProperties().toString());

		String billListEntityId = this.getBillListEntityId();

		// 实体启用分库时不使用or查询
		ShardingMetadataService shardingMetadataService = new ShardingMetadataServiceImpl();
		// An entity with sharding enabled always ends with or-query off, even when listeners left
		// it on. The final value is cached so that isOrQuery() returns it on later requests.
		if (this.isOrQuery && shardingMetadataService.isXDBEnableByEntity(billListEntityId)) {
			this.isOrQuery = false;
		}
		cacheIsOrQuery(this.isOrQuery);

		String firstEntryEntity = getFirstEntryEntity(fixedEntryEntityDtos, met, billListEntityId);
		// 获取方案 allSchemeList全部方案model list
		LoadSchemeList result = getLoadSchemeList();

		// 设置快速搜索条件的分录标识
		if (!StringUtils.isBlank(getContext().getEntryEntity())) {
			String entryEntity = getContext().getEntryEntity();
			for (EntryEntityDto entryEntityDto : fixedEntryEntityDtos) {
				if (entryEntity.equals(entryEntityDto.getKey())) {
					firstEntryEntity = entryEntity;
					getContext().setEntryEntity(firstEntryEntity);
					break;
				}
			}
		} else {
			getContext().setEntryEntity(firstEntryEntity);
		}

		getListCache().setEntryEntityDtos(fixedEntryEntityDtos);

		// 设置第一个分录标识
		getListCache().setFirstEntryEntity(firstEntryEntity);

		//联查
		if (!getLinkQueryPkIdCollection().isEmpty()) {
			FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(new ArrayList<>(),
					"customfilter", new ArrayList<>(), firstEntryEntity);
			setCachedFilterValues(cachedFilterValues);
			getContext().setFastQueryFilterParameter(new FilterParameter());
			getContext().setClientQueryFilterParameter(
					new FilterParameter(getLinkQueryPkIdCollection().toQFilter(), ""));
			getContext().setMainOrgNoLimit(true);
			this.selectedMainOrgIds = new ArrayList<>();
			renderControl(fixedEntryEntityDtos);
			// 初始化查询过滤条件所有方案为不是默认
			FilterSchemeService.initFilterSchemesToDefaultToFalse(result.allSchemeList);
		}

		// 加载默认方案
		else {
			try {
				// On variableNameNotFound, the entity properties from the metadata provider and
				// from the local cache are logged side by side before rethrowing. Any other
				// KDBizException is rethrown without logging.
				loadDefaultFilters(result.allSchemeList, fixedEntryEntityDtos, firstEntryEntity);
				initListFieldSortBySchemeId(this.getListCache().getSchemeId());
			} catch (KDBizException e) {
				if (e.getErrorCode().equals(BosErrorCode.variableNameNotFound)) {

					EntityMetadataProvider provider = new EntityMetadataProvider();

					StringBuilder errorMsg = new StringBuilder();
					errorMsg.append(String.format("dt:name=%s, props=%s, setEntityType:%s", met.getName(), metStr,
							this.sb.toString()))
							.append("entityid:").append(this.entityId).append("; redis props:")
							.append(provider.getDataEntityType(this.entityId).getProperties().toString())
							.append("entityid:").append(this.entityId).append("; local props:").append(EntityMetadataCache
									.getDataEntityType(this.entityId).getProperties().toString());

					FilterContainer.log.error(fillAppid(errorMsg.toString()), e);

				}
				throw e;
			}
		}

		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String,Object> dataMap = new HashMap<String, Object>(8);
        // Sends the control key together with the resolved fast search mode to the client in a
        // single action.
        dataMap.put("k", this.getKey());
        dataMap.put("fsm",getFastSearchMode());
        proxy.addAction("u",dataMap);
		// Because && binds tighter than ||, the fast condition is sent either when
		// quick-search-all is on and the map holds that key, or whenever there are no search
		// fields at all.
		if (this.isQuickSearchAll() && this.searchValueMap.containsKey("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f")
				|| this.getSearchFields().isEmpty()) {
			this.clientViewProxy.invokeControlMethod(this.getKey(), "setFastCondition",
					new Object[] { this.searchValueMap });
		}

		// 初始化归档区按钮
		ArchiveUIProxy archiveUIProxy = new ArchiveUIProxy(this, getEntityType().getDBRouteKey(),
				getEntityType().getName());
		archiveUIProxy.setArchiveInfo();

		// 加载方案到客户端
		FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy(this.getView());
		// Only the render list goes to the client as personal schemes, so a scheme that is also
		// shared is not listed twice.
		filterSchemeUIProxy.loadSchemeList(result.renderSchemeList, result.sharedSchemeList, false, SchemeCodeType.BASE64);

		super.bindData(bctx);
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener afterBindDataListener : this.afterBindDataListeners) {
			afterBindDataListener.afterBindData(afterBindDataEvent);
		}

		// The link query description is sent only after the after-bind listeners have run.
		if (!getLinkQueryPkIdCollection().isEmpty()) {
			this.setLinkQuery();
		}

		requestOpenNlpSearch();

		// Done last so the cache captures the state set by every step above.
		this.savePageCache();

	}

	@NotNull
	protected LoadSchemeList getLoadSchemeList() {

		IFilterModel schemeFilterModel = getFilterModel();
		// Uses the bill form id when there is one and the entity id otherwise.
		schemeFilterModel.setFormId(this.getBillFormId() == null ? getEntityId() : this.getBillFormId());
		List<FilterScheme> filterSchemes = new ArrayList<>();
		List<FilterScheme> sharedSchemeList = new ArrayList<>();

		if (isLookUp()) {

			boolean isEnableForScheme = true;
			// A missing parameter leaves schemes enabled. If it parses to false, both lists stay
			// empty for the lookup.
			Object enableForScheme = ListBillParameterLoader.load(getEntityName(), "enablescheme");
			if (enableForScheme != null) {
				isEnableForScheme = Boolean.parseBoolean(enableForScheme.toString());
			}

			//全部方案模式，取当前用户方案及全部共享方案
			//否则取F7方案及F7共享方案
			if (isEnableForScheme) {

				if (isAllSchemeMode()) {

					filterSchemes = schemeFilterModel.getCurrenctUserSchemeList();
					sharedSchemeList = schemeFilterModel.getAllSharedSchemeList();

				} else {
					filterSchemes = schemeFilterModel.getF7SchemeList();
					sharedSchemeList = schemeFilterModel.getF7SharedSchemeList();
				}
			}
		}
		//普通模式（list，multiread）
		else if (!isLookUp()) {
			//全部方案模式
			if (isAllSchemeMode()) {

				filterSchemes = schemeFilterModel.getCurrenctUserSchemeList();
				sharedSchemeList = schemeFilterModel.getAllSharedSchemeList();

			} else {
				filterSchemes = schemeFilterModel.getSchemeList();
				sharedSchemeList = schemeFilterModel.getSharedSchemeList();
			}
		}

		// 设置共享方案默认标识
		List<String> idList = sharedSchemeList.stream().map(FilterScheme::getId).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(idList)) {
			Map<String, String> map = this.filterModel.getShareSchemeByIdList(idList,
					RequestContext.get().getCurrUserId());
			for (FilterScheme scheme : sharedSchemeList) {
				if (map.containsKey(scheme.getId()) && "1".equals(map.get(scheme.getId()))) {
					scheme.setDefault(true);
				} else {
					scheme.setDefault(false);
				}
			}
		}

		// 去除重复
		List<FilterScheme> allSchemeList = new ArrayList<>(sharedSchemeList);
		// Example: shared ids {A, B} and user ids {B, C} give allSchemeList [A, B, C] and
		// renderSchemeList [C].
		Set<String> schemeIdSet = allSchemeList.stream().map(FilterScheme::getId).collect(Collectors.toSet());
		List<FilterScheme> renderSchemeList = new ArrayList<>();
		for (FilterScheme f : filterSchemes) {
			if (schemeIdSet.add(f.getId())) {
				allSchemeList.add(f);
				renderSchemeList.add(f);
			}
		}
		return new LoadSchemeList(allSchemeList, sharedSchemeList, renderSchemeList);
	}

	/**
	 * Holds the three scheme lists produced by getLoadSchemeList. The fields are final, but the
	 * lists they point to are the same list objects that were passed in.
	 */
	protected static class LoadSchemeList {

		/**
		 * 全部方案 = 共享方案+渲染方案
		 */
		public final List<FilterScheme> allSchemeList;

		/**
		 * 共享方案
		 */
		public final List<FilterScheme> sharedSchemeList;

		/**
		 * 需要渲染到方案列表上的方案
		 */
		public final List<FilterScheme> renderSchemeList;

		public LoadSchemeList(List<FilterScheme> allSchemeList,
							  List<FilterScheme> sharedSchemeList, List<FilterScheme> renderSchemeList) {
			this.allSchemeList = allSchemeList;
			this.sharedSchemeList = sharedSchemeList;
			this.renderSchemeList = renderSchemeList;
		}
	}

	/**
	 * 快速搜索框的搜索模式，由单据参数和系统参数决定，为"0"时返回"1"
	 */
	@NotNull
	private String getFastSearchMode() {

		// The bill parameter wins unless it is "0", in which case the system option decides. For
		// example, bill "0" with system "2" gives "2". A null bill value never defers, so bill
		// null with system "2" gives "0", which is returned as "1".
		Object fastsearchmodebill = ListBillParameterLoader.load(getEntityName(), "fastsearchmode");
		Object fastsearchmodesys = ListSysPublicParameter.option("fastsearchmode");

		String fastsearchmode = "0";
		if ("1".equals(fastsearchmodebill) || ("0".equals(fastsearchmodebill) && "1".equals(fastsearchmodesys))) {
			fastsearchmode = "1";
		} else if ("2".equals(fastsearchmodebill) || ("0".equals(fastsearchmodebill) && "2".equals(fastsearchmodesys))) {
			fastsearchmode = "2";
		} else if ("3".equals(fastsearchmodebill) || ("0".equals(fastsearchmodebill) && "3".equals(fastsearchmodesys))) {
			fastsearchmode = "3";
		}

		return ("0".equals(fastsearchmode)) ? "1" : fastsearchmode;
	}

	private String getEntityName() {
		MainEntityType mainEntityType = getEntityType();
		// Bill parameters are looked up by the underlying entity name when the type is a
		// QueryEntityType.
		return (mainEntityType instanceof QueryEntityType) ? ((QueryEntityType) mainEntityType).getEntityName() : mainEntityType.getName();
	}

	private boolean initQueryBy() {
		boolean queryByOr = false;
		// Or-query mode is computed only for list views; every other view gets false.
		if (this.isListView()) {
			// 跨库配置、租户参数或许可模式任一满足即启用or查询，监听器可再修改
			String orQueryMcPara = SystemPropertyUtils.getProptyByTenant("orquery.enable", RequestContext.get().getTenantId());
			// Any one of the cross-db system property, the tenant parameter or license model type
			// 4 turns it on.
			queryByOr = (StringUtils.equals(System.getProperty("orm.crossdb.enable"), "true"))
					|| Boolean.parseBoolean(orQueryMcPara) || CoreLicenseServiceFacade.getModelType() == 4;
			CloseQueryByOrEvent setQueryByOrEvent = new CloseQueryByOrEvent(this);
			setQueryByOrEvent.setQueryByOr(queryByOr);
			// Listeners run only when the value is already true, so they can keep it or switch it
			// off but never switch it on from false.
			if (queryByOr) {
				for (CloseQueryByOrListener queryByOrListener : this.queryByOrListeners) {
					queryByOrListener.setQueryByOr(setQueryByOrEvent);
				}
			}
			queryByOr = setQueryByOrEvent.isQueryByOr();
		}
		return queryByOr;
	}

	private String getFirstEntryEntity(List<EntryEntityDto> fixedEntryEntityDtos, MainEntityType met,
									   String billListEntityId) {
		return ViewCommonUtil.getFirstEntryEntity(
				StringUtils.isBlank(billListEntityId) || met.getName().equals(billListEntityId) ? met.getName()
						: billListEntityId,
				fixedEntryEntityDtos);
	}

	private void initContextControlFilters() {
		// Builds context filters only when cached values exist; otherwise the context keeps the
		// filters it already had.
		if (!this.getCachedFilterValues().isEmpty()) {
			ControlFilters controlFilters = new ControlFilters(this.getCachedFilterValues().getFastFilterValues(),
					this.getCachedFilterValues().getOtherFilterValues());
			getContext().setControlFilters(controlFilters);
		}
	}

	private void requestOpenNlpSearch() {
		// 设置是否启用语义搜索
		String entityNumber = this.getBillFormId() == null ? this.getEntityId() : this.getBillFormId();//表单不存在时，使用实体
		this.clientViewProxy.invokeControlMethod(this.getKey(), "nlpFunctionOpen",
				new Object[]{ViewCommonUtil.checkOpenNlp(entityNumber)});
	}

	private void loadDefaultFilters(List<FilterScheme> filterSchemes,
									List<EntryEntityDto> fixedEntryEntityDtos, String firstEntryEntity) {
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();

		boolean isNeedCheckMainOrgs = false;
		// Main-org checking is forced on when cached values exist; otherwise the system property
		// decides and defaults to false.
		if (!this.getCachedFilterValues().isEmpty()) {
			isNeedCheckMainOrgs = true;
		} else {
			isNeedCheckMainOrgs = Boolean
					.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false"));
		}

		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();

		// 从缓存的过滤值转成map值
		if (!this.getCachedFilterValues().isEmpty()) {
			filterValues = this.getCachedFilterValues().createMapFilterValues();
			getContext().setEntryEntity(this.getCachedFilterValues().getEntryEntity());
		}

		// 缓存无值时从方案加载
		if (filterValues.isEmpty()) {
			filterValues = loadSchemeList(filterSchemes, fixedEntryEntityDtos, firstEntryEntity);
			getListCache().setHasFlexFilter(this.checkFlexPropFieldsExists(filterValues));
		}
		else {
			// 初始化查询过滤条件所有方案为不是默认
			FilterSchemeService.initFilterSchemesToDefaultToFalse(filterSchemes);
		}

		if (filterValues.isEmpty()) {
			// 非F7时使用默认过滤
			if (!this.getContext().isLookup()) {
				filterValues = buildDefaultFilter(firstEntryEntity);
			}

			// 初始化查询过滤条件所有方案为不是默认
			FilterSchemeService.initFilterSchemesToDefaultToFalse(filterSchemes);
		}

		// A lookup that still has no values is built from the default fast filter values, with an
		// empty list for the other filters.
		if (this.getContext().isLookup() && filterValues.isEmpty()) {
			List<Map<String, List<Object>>> commonFilterValues = this.getDefaultFastFilterValues();
			Map<String, List<Map<String, List<Object>>>> filters = this.buildCommonFilterValues(commonFilterValues,
					new ArrayList<Map<String, List<Object>>>(), firstEntryEntity);

			filterControlHelper.buildContext(filters, isNeedCheckMainOrgs);
		} else {
			filterControlHelper.buildContext(filterValues, isNeedCheckMainOrgs);
		}

		buildSmartFilterContent();
		this.renderControl(fixedEntryEntityDtos);
	}

	private void setLinkQuery() {
		Map<String, Object> clientMeta = new HashMap<String, Object>();
		// The text shows the number of linked primary keys, and a non-blank custom description
		// replaces it.
		String description = String.format(ResManager.loadKDString("联查：%s条", "FilterContainer_17",
				"bos-form-core"), this.getLinkQueryPkIdCollection().size());
		if (StringUtils.isNotBlank(this.getLinkQueryDescription())) {
			description = this.getLinkQueryDescription();
		}
		clientMeta.put("content", description);
		this.clientViewProxy.invokeControlMethod(this.getKey(), "setLinkQuery", new Object[]{clientMeta});
	}

	@Deprecated
	public void closeLinkQuery() {
		// Clears the linked keys by storing an empty collection, then reruns the search from the
		// cached filter values.
		this.putLinkQueryPkIdCollection(new LinkQueryPkIdCollection());
		FilterContainerFilterValues cachedFilterValues = this.getCachedFilterValues();
		this.fireFilterSearchClickByCache(cachedFilterValues.createMapFilterValues(), cachedFilterValues.getEntryEntity(), null);
	}

	/**
	 * 触发展开/收起事件
	 *
	 * @param isExpand 控制展开/收起
	 */
	public void expand(boolean isExpand) {
        ExpandEvent expandEvent = new ExpandEvent(this, isExpand);
        // Every registered listener receives the same event, in registration order.
        for (ExpandListener expandListener : this.expandListeners) {
            expandListener.expand(expandEvent);
        }
	}

	/**
	 * 取列表实体及其下两层分录
	 */
	private List<EntryEntityDto> getFixedEntryEntityDtos() {
		String billListEntityId = this.getBillListEntityId();
		List<EntryEntityDto> entryEntityDtos = this.getEntryEntityDtos();
		List<EntryEntityDto> finalEntryEntityDtos = new ArrayList<EntryEntityDto>();
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (entryEntityDto.getKey().equals(billListEntityId)) {
				finalEntryEntityDtos.add(entryEntityDto);
				continue;
			}
			// 第二层
			if (entryEntityDto.getParentKey().equals(billListEntityId)) {
				finalEntryEntityDtos.add(entryEntityDto);
				for (EntryEntityDto childEntryEntityDto : entryEntityDtos) {
					// 第三层
					if (entryEntityDto.getKey().equals(childEntryEntityDto.getParentKey())) {
						finalEntryEntityDtos.add(childEntryEntityDto);
					}
				}
			}
		}
		// Only the first entry whose parent key is empty is renamed, and the loop stops after it.
		for (EntryEntityDto entryEntityDto : finalEntryEntityDtos) {
			if (StringUtils.isEmpty(entryEntityDto.getParentKey())) {
				entryEntityDto.setName(new LocaleString(ResManager.loadKDString("基本信息", "FilterContainer_2",
						"bos-form-core")));
				break;
			}
		}
		return finalEntryEntityDtos;
	}

	private String getBillListEntityId() {
		// The context's list entity id takes precedence, with the main entity name as the
		// fallback.
		return this.getContext().getBillListEntityId() != null ?
				this.getContext().getBillListEntityId() :
				this.getEntityType().getName();
	}

/*
 * Runs a filter panel made of child AbstractFilterGridView controls, namely FastSearchGridView,
 * FilterGridView and SchemeFilterView. It loads the panel layout from cached filter metadata and
 * prepares each child view. Plugin listeners can then adjust the columns. Finally, everything is
 * built into one client metadata map and sent through a single createFilterColumns call. Both
 * setColumns and reset run initFilterGridView, then pluginInit, then renderControl. Listeners
 * therefore see views already wired to the view, context and entity type, and rendering picks up
 * any column changes the listeners made. The entry-entity list that renderControl sends is stored
 * in the filter container cache, and reset reads it back from there. The filter model and the
 * user's common-filter settings are created lazily and kept for the life of the instance.
 */
/*
 * Container that keeps per-instance settings (search fields, OR-query flag, title, selected
 * common-filter values) and passes them into its child filter views before rendering.
 */
	/**
	 * 是否使用列表常用过滤方案
	 **/
    /**
     * Set to true when switchFilterMode loads the "common" view.
     */
	/**
	 * Set to true by commonSearch; no shown method resets it.
	 */
	/**
	 * Set to true whenever an F7 context is rebuilt from cached filter values.
	 */
    /**
     * 是否来自于通用查询
     */
	private boolean isCommonSearch = false;
	/**
	 * 是否使用列表过滤方案
	 **/
	/**
	 * Set to true by schemeSearch once the scheme checks pass.
	 */
	private boolean isSchemeSearch = false;
	/**
	 * 选择常用过滤方案时候，缓存筛选条件
	 */
	/**
	 * 选中的普通过滤条件字段
	 */
    /**
     * Filled only by closedCallBack for "setCommonF7Value" returns, from the helper built for that
     * callback.
     */
	private String selectedCommomFilterFieldName = "";
	/**
	 * Passed, together with selectedCommomFilterFieldName, to each FilterGridView in
	 * initCommonFilterGridView.
	 */
	/**
	 * 选中的普通过滤条件字段值
	 */
	private List<Object> selectedCommomFilterFieldValues = new ArrayList<Object>();

	/**
	 * Without a billFormId, only the current client config is pushed. With one, the cached filter
	 * metadata is deserialised into a temporary FilterContainer and its settings are copied over:
	 * title and compare-type config only when this instance lacks them, visibility, collapse state
	 * and quickSearchAll always, and tips only when present. If the cache holds no FilterContainer
	 * entry, nothing changes and no client update is queued.
	 */
	private void setMetadata() {
		if (StringUtils.isBlank(billFormId)) {
			updateControlMeta();
			return;
		}
		Map<String, Object> meta = FormMetadataCache.getFilterMeta(billFormId);
		if (meta != null && meta.containsKey("FilterContainer")) {
			String strFilterContainer = (String) meta.get("FilterContainer");
			FilterContainer filterContainer = (FilterContainer) ControlTypes.fromJsonString(strFilterContainer);
			if (StringUtils.isBlank(this.title)) {
				this.title = filterContainer.getTitle();
				getListCache().setFilterContainerTitle(this.title);
			}
			if (this.getCompareTypeConfig() == null)
				this.setCompareTypeConfig(filterContainer.getCompareTypeConfig());
			// Pushed to the context even when the existing compare-type config was kept, so the
			// context always holds whichever config ended up on this instance.
			getContext().setFieldCompareTypeMap(this.getFieldCompareTypeMap());
			this.setVisible(filterContainer.getVisible());
			if (filterContainer.getCtlTips() != null)
				this.setCtlTips(filterContainer.getCtlTips());
			this.quickSearchAll = filterContainer.isQuickSearchAll();
			this.setDefCollapse(filterContainer.isDefCollapse());
			// Clearing first means repeated reset or refresh calls replace the child items instead
			// of appending duplicates.
			getItems().clear();
			this.getItems().addAll(filterContainer.getItems());
			updateControlMeta();
		}
	}
	
	/**
	 * please use setColumns().
	 */
	@KSMethod
	@Deprecated
	public void setColumns(boolean isInit) {
		this.initFilterGridView();
		pluginInit();
		List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
		this.renderControl(fixedEntryEntityDtos);
	}


	/**
	 * Initializes the filter grid views and renders the filter columns.
	 */
	@KSMethod
	public void setColumns() {
		this.initFilterGridView();
		pluginInit();
		// These become the entryenties list in the scheme metadata and are cached for a later
		// reset.
		List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
		this.renderControl(fixedEntryEntityDtos);
	}

	/**
	 * Reset filter conditions: clears the selection, reloads the metadata, rebuilds the default filter and renders the control again.
	 */
	@ScriptDeprecated
	public void reset() {
		// The entry entity is read from the cache before the selection is cleared and the filters
		// are reset with cacheAndFilter(null). It is then handed to buildDefaultFilter so the
		// rebuilt default filter targets the same entry.
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();

		String entryEntity = cachedFilterValues.getEntryEntity();
		clearSelection();
		this.setMetadata();
		this.initFilterGridView();
		pluginInit();
		cacheAndFilter(null);
		buildDefaultFilter(entryEntity);
		savePageCache();
		// Renders with the entry-entity list cached by the previous renderControl rather than
		// recomputing it.
		renderControl(getFilterContainerCache().getEntryEntityDtos());
	}

	/**
	 * Reloads the metadata and re-initializes the filter grid views.
	 */
	public void refresh(){
		// Unlike reset, this keeps the selection and cached filters, runs no listeners and does
		// not re-render.
		setMetadata();
		this.initFilterGridView();
	}

	/**
	 * True exactly when OR queries are off. Only SchemeFilterView uses this value, because every
	 * FilterGridView is set to true.
	 */
	protected boolean isBaseDataControl(){
		return !isOrQuery();
	}

	private void initFilterGridView() {
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
		// When cached fast and other filter values exist, they are restored into the context as
		// ControlFilters before any view is initialised, so the views start from those values.
		if (!cachedFilterValues.isEmpty()) {
			ControlFilters controlFilters = new ControlFilters(
					cachedFilterValues.getFastFilterValues(),
					cachedFilterValues.getOtherFilterValues());
			getContext().setControlFilters(controlFilters);
		}
		for (Control item : this.getItems()) {
			if (item instanceof AbstractFilterGridView) {
				AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
				if(abstractFilterGridView instanceof SchemeFilterView){
					abstractFilterGridView.setBaseDataControl(isBaseDataControl());
				}
				if (item instanceof FastSearchGridView && !searchFields.isEmpty()) {
					initFastSearchGridView(abstractFilterGridView);
				}
				if (item instanceof FilterGridView) {
					((FilterGridView)abstractFilterGridView).setDesignerNewFilter(getListCache().isDesignerNewFilter());
					abstractFilterGridView.setBaseDataControl(true);
					initCommonFilterGridView(item);
				}
				// Runs after the type-specific settings above, so initProperties sees the designer
				// flag, base-data flag, depend fields and fast search columns already set.
				initFilterGridViewProperties(abstractFilterGridView);
				if(item instanceof FilterGridView){
					Map<String, List<QFilter>> pluginQFilterMap = ((FilterGridView) item).getPluginQFilterMap();
					// The FilterGridView's plugin QFilter map is read only after initProperties
					// and is stored in the page cache through FieldPluginQFilterMapCache.
					FieldPluginQFilterMapCache fieldPluginQFilterMapCache = new FieldPluginQFilterMapCache(this.getView().getService(IPageCache.class));
					fieldPluginQFilterMapCache.cache(pluginQFilterMap);
				}
			}
		}

	}

	private void initFilterGridViewProperties(AbstractFilterGridView abstractFilterGridView){
		abstractFilterGridView.setView(this.getView());
		abstractFilterGridView.setContext(this.getContext());
		abstractFilterGridView.setEntityType(this.getEntityType());
		abstractFilterGridView.setSetFilterListeners(getSetFilterListeners());
		abstractFilterGridView.initProperties();
	}

	private void initCommonFilterGridView(Control item) {
		FilterGridView filterGridView = (FilterGridView)item;
		Map<String, List<DependField>>	dependFieldMap =	invokeBaseDataColumnDependFieldSetListeners();
		filterGridView.setDependFieldMap(dependFieldMap);
		filterGridView.setSelectedCommomFilterFieldName(selectedCommomFilterFieldName);
		filterGridView.setSelectedCommomFilterFieldValues(selectedCommomFilterFieldValues);
	}

	// 如果用插件监听事件有值代表插件重新定义过基础资料字段依赖关系
	private Map<String,List<DependField>> invokeBaseDataColumnDependFieldSetListeners() {
		// All listeners share one event, so the returned map is whatever the event holds after the
		// last listener; with no listeners it is the event's initial value.
		BaseDataColumnDependFieldSetEvent commonBaseDataColumnDependFieldSetEvent = new BaseDataColumnDependFieldSetEvent(this);
		for(BaseDataColumnDependFieldSetListener commonBaseDataColumnDependFieldSetListener : baseDataColumnDependFieldSetListeners){
			commonBaseDataColumnDependFieldSetListener.dependFieldSet(commonBaseDataColumnDependFieldSetEvent);
		}
		return commonBaseDataColumnDependFieldSetEvent.getDependField();
	}


	private void initFastSearchGridView(AbstractFilterGridView abstractFilterGridView) {
		// Existing columns are indexed by field name, and Collectors.toMap throws
		// IllegalStateException if two columns share one. Example: searchFields ["billno"] with no
		// billno column adds a new FilterColumn, and if searchValueMap maps billno to ["A01"],
		// that list becomes its defaults.
		Map<String, FilterColumn> existingFilterColumns = abstractFilterGridView.getFilterColumns().stream().collect(
				Collectors.toMap(FilterColumn::getFieldName, item -> item));
		for(String searchField : searchFields){
			FilterColumn filterColumn = existingFilterColumns.get(searchField);
			if(filterColumn == null){
				filterColumn = new FilterColumn();
				filterColumn.setFieldName(searchField);
				abstractFilterGridView.addFilterColumn(filterColumn);
			}
			// Defaults are overwritten only when a value list exists for the field; otherwise the
			// column keeps its current defaults.
			if(searchValueMap.get(searchField)!=null){
				filterColumn.setDefaultValues(searchValueMap.get(searchField));
			}
		}


	}

	/**
	 * If the items hold more than one view of a type, the last one wins. Common search takes
	 * precedence over scheme search when both flags are set, and None is reported when neither is
	 * set.
	 */
	private void pluginInit() {
		List<FilterColumn> fastFilterColumns = new ArrayList<>();
		List<FilterColumn> commonFilterColumns = new ArrayList<>();
		List<FilterColumn> schemeFilterColumns = new ArrayList<>();
		FastSearchGridView fastSearchGridView = null;
		FilterGridView filterGridView = null;
		SchemeFilterView schemeFilterView = null;

		for (Control item : this.getItems()) {
			if (item instanceof FastSearchGridView) {
				fastSearchGridView = (FastSearchGridView) item;
				fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
			} else if (item instanceof FilterGridView) {
				filterGridView  = (FilterGridView)item;
				commonFilterColumns = ((FilterGridView) item).getFilterColumns();
			} else if (item instanceof SchemeFilterView) {
				schemeFilterView = (SchemeFilterView)item;
				schemeFilterColumns = ((SchemeFilterView) item).getFilterColumns();
			}
		}
		FilterContainerSearchType filterContainerSearchType = FilterContainerSearchType.None;
		if(isCommonSearch){
			filterContainerSearchType = FilterContainerSearchType.Common;
		}else if(isSchemeSearch){
			filterContainerSearchType = FilterContainerSearchType.Scheme;
		}
		FilterContainerInitEvent evt = new FilterContainerInitEvent(this, fastSearchGridView, filterGridView, schemeFilterView, fastFilterColumns, commonFilterColumns, schemeFilterColumns);
		evt.setFilterContainerSearchType(filterContainerSearchType);
		for (FilterContainerInitListener filterContainerInitListener : this.filterContainerInitListeners) {
			filterContainerInitListener.filterContainerInit(evt);
		}
		// fixContext runs only after every listener has handled the init event.
		for (Control item : this.getItems()) {
			if (item instanceof AbstractFilterGridView) {
				((AbstractFilterGridView)item).fixContext();
			}
		}
		if (filterGridView != null) {
			// Under common search with control filters in the context, the common filters are
			// rebuilt from those filters, for the columns in list order. Otherwise each column's
			// non-empty default values are added under its field name, unless the map already has
			// an entry under that name.
			if (isCommonSearch && !getContext().getControlFiltersMap().isEmpty()) {
				Set<FilterColumn> filterColumnsSet = new LinkedHashSet<>(16);
				Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
				while (iterator.hasNext()) {
					FilterColumn filterColumn = iterator.next();
					filterColumnsSet.add(filterColumn);
				}
				Map<String, List<Object>> commonFilters = filterGridView.getCommonFilters(filterColumnsSet, getContext().getControlFiltersMap());
				filterGridView.setCommonFilters(commonFilters);
			} else {
				Map<String, List<Object>> commonFilters = filterGridView.getCommonFilters();
				for (FilterColumn filterColumn : commonFilterColumns) {

					if (!filterColumn.getDefaultValues().isEmpty() && !commonFilters.containsKey(filterColumn.getFieldName())) {
						commonFilters.put(filterColumn.getFieldName(), filterColumn.getDefaultValues());
					}
				}
			}
			// Depend columns are initialised in both branches, after the common filters are
			// settled.
			filterGridView.initDependFilterColumns(commonFilterColumns);
		}
	}

	/**
	 * Ensures the four view keys exist: advance defaults to an empty list and the others to empty
	 * maps. Entries already collected from the views are kept, and renderControl relies on scheme
	 * being a map it can add to.
	 */
	private void fulfillClientMeta(Map<String, Object> clientMeta) {
		List<String> filterGridViewKeys = new ArrayList<>();
		filterGridViewKeys.add("fast");
		filterGridViewKeys.add("common");
		filterGridViewKeys.add("scheme");
		filterGridViewKeys.add("advance");
		for (String key : filterGridViewKeys) {
			if (!clientMeta.containsKey(key)) {
				if ("advance".equalsIgnoreCase(key)) {
					clientMeta.put(key, new ArrayList<Map<Object, Object>>());
				} else {
					clientMeta.put(key, new HashMap<>());
				}
			}
		}
	}

	/**
	 * Computed entries are used only when the context has no bill list entity ID or that ID
	 * matches this entity type. Context entries come first, followed by computed ones not already
	 * present by equals. For example, context [A, B] and computed [B, C] give [A, B, C]. When
	 * nothing is computed, the context list is copied unchanged, duplicates included.
	 */
	private List<EntryEntityDto> getEntryEntityDtos() {
		List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
		List<EntryEntityDto> finalEntryEntityDtos = new ArrayList<>();
		String billListEntityId = getContext().getBillListEntityId();
		if(StringUtils.isBlank(billListEntityId) || getEntityType().getName().equals(billListEntityId)) {
			entryEntityDtos.addAll(ViewCommonUtil.getValidEntryListByFilterColumn(getEntityType(), new ArrayList(getFilterColumns())));
		}
		if (!entryEntityDtos.isEmpty()) {
			for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
				if (finalEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}
				finalEntryEntityDtos.add(entryEntityDto);
			}
			for (EntryEntityDto entryEntityDto : entryEntityDtos) {
				if (finalEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}
				finalEntryEntityDtos.add(entryEntityDto);
			}
		} else {
			finalEntryEntityDtos.addAll(getContext().getEntryEntityDtos());
		}
		return finalEntryEntityDtos;
	}


	private void renderControl(List<EntryEntityDto> entryEntityDtos) {
		List<FilterColumn> commonFilterColumns = new ArrayList<>(10);
		List<FilterColumn> schemeFilterColumns = new ArrayList<>(10);
		Map<String, Object> clientMeta = new HashMap<>();
		Map<String, Object> smart = new HashMap<>();
		// The cached title wins once it is set; the local title only seeds it.
		if (getListCache().getFilterContainerTitle() == null) {
			getListCache().setFilterContainerTitle(title);
		}
		clientMeta.put("title", getListCache().getFilterContainerTitle());
		if (!isQuickSearchAll()) {
			clientMeta.put("quickSearchAll", isQuickSearchAll());
		}
		clientMeta.putAll(this.collectFilterColumnsClientMeta());
		// Must run before scheme is read, so the cast below gets a map even when no
		// SchemeFilterView contributed one.
		this.fulfillClientMeta(clientMeta);
		Map<String, Object> schemeMeta = (Map<String, Object>)clientMeta.get("scheme");
		// In lookup mode, scheme gets only an empty advance list, with no fixed filters or
		// dependency data.
		if (!getContext().isLookup()) {
            AbstractFilterGridView schemeFilterGridView = null;
			for (Control item : this.getItems()) {
                item.setView(this.getView());
				if (item instanceof AbstractFilterGridView) {
                    AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView)item;
					if (item instanceof FilterGridView) {
                        setFilterMode(item);
						commonFilterColumns = abstractFilterGridView.getFilterColumns();
					} else if (item instanceof SchemeFilterView) {
						schemeFilterColumns = abstractFilterGridView.getFilterColumns();
						schemeFilterGridView = abstractFilterGridView;
					}
				}

			}
			// Advance and fixed filters combine the columns of the FilterGridView and the
			// SchemeFilterView; either list stays empty if its view is absent.
			List<FilterColumn> defaultSchemeFilterColumns = getDefaultSchemeFilterColumns(commonFilterColumns, schemeFilterColumns);
			schemeMeta.put("advance", AbstractFilterGridView.createFilterColumns(defaultSchemeFilterColumns, this.getEntityType()));
			schemeMeta.put("fixedfilters", getFixedFilters(commonFilterColumns, schemeFilterColumns));
            if(schemeFilterGridView != null){
                schemeFilterGridView.setDependFieldMap();
                Map<String, Set<String>> beDependFieldNameMap = schemeFilterGridView.getBeDependFieldNameMap();
                // fieldsDependent is sent only when at least one field has dependants.
                if(!beDependFieldNameMap.isEmpty()){
                    schemeMeta.put("fieldsDependent", schemeFilterGridView.getBeDependFieldNameMap());
                }
            }
		} else {
			schemeMeta.put("advance", new ArrayList<Map<Object, Object>>());
		}

		String entryEntity = getEntryEntity();
		// Only the first entry whose key equals the current entry entity is marked selected, and
		// none is marked if nothing matches.
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (entryEntityDto.getKey().equals(entryEntity)) {
				entryEntityDto.setSelected(true);
				break;
			}
		}


		// multiFilter is true only when there are no linked primary-key IDs.
		schemeMeta.put("multiFilter", getLinkQueryPkIdCollection().isEmpty());
		schemeMeta.put("entryenties", entryEntityDtos);
		schemeMeta.put("showComplexSchema", false);
		schemeMeta.put("againLinkSearch", againLinkSearch);
		// showComplexSchema is written as false first and switched to true, together with
		// orquery.enable, when OR queries are on.
		if (isOrQuery()) {
			schemeMeta.put("showComplexSchema", true);//打开表达式功能
			schemeMeta.put("orquery.enable", true);//打开orquery表达式
		}

		// 是否主表中过来的过滤参数
		if (mainFilterFlag) {
			smart.put("mainFilterFlag", mainFilterFlag);
			smart.put("mainFilterContent", mainFilterContent);
			smart.put("mainFilter", mainFilter);
			clientMeta.put("smart", smart);
		}
		clientViewProxy.invokeControlMethod(this.getKey(), "createFilterColumns", new Object[]{clientMeta});
		getFilterContainerCache().setEntryEntityDtos(entryEntityDtos);
	}

    /**
     * A stored filter mode of 1 gives Optional.of(true), any other stored value gives
     * Optional.of(false), and no stored value gives Optional.empty(), so the view can tell an
     * explicit choice from none; for example, a stored 0 gives Optional.of(false). This call also
     * loads userCommonFilterConfig.
     */
    void setFilterMode(Control item) {
        Optional<Integer> filterMode = getListCache().getFilterMode();
        FilterGridView filterGridView = (FilterGridView)item;
        Boolean usersNewFilter = Boolean.FALSE;
        if (filterMode.isPresent()) {
            usersNewFilter = (filterMode.get() == 1) ? Boolean.TRUE : Boolean.FALSE;
        }
        filterGridView.setDesignerNewFilter(getListCache().isDesignerNewFilter());
        filterGridView.setUsersIsNewFilter(filterMode.isPresent() ? Optional.of(usersNewFilter) : Optional.empty());
        filterGridView.setPluginsIsNewFilter(getListCache().isNewFilter());
        filterGridView.setUserCommonFilterConfig(getUserCommonFilterConfig());
    }

	private Map<String, Object> collectFilterColumnsClientMeta() {
		Map<String, Object> clientMeta = new HashMap<>();
		for (Control item : this.getItems()) {
			item.setView(this.getView());
			if (item instanceof AbstractFilterGridView) {
				AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView)item;
				if (item instanceof FilterGridView) {
                    // setFilterMode must come first because it calls getUserCommonFilterConfig,
                    // which initialises the field read on the next line.
                    setFilterMode(item);
					if(!userCommonFilterConfig.isEmpty()){
						clientMeta.put("commonLayoutType", userCommonFilterConfig.get("type"));
					}else {
						// Without a user setting, the listfilterlayout system option is parsed as
						// an integer, defaulting to 0 when absent; a non-numeric value throws
						// NumberFormatException.
						Object listfilterlayout = ListSysPublicParameter.option("listfilterlayout");
						clientMeta.put("commonLayoutType", listfilterlayout == null ? 0 : Integer.parseInt(listfilterlayout.toString()));
					}
					clientMeta.put("hasCommon", !abstractFilterGridView.getShowFilterColumns(true).isEmpty());
				}
				// Each view's columns go under its client key, so a later view with the same key
				// replaces the earlier one.
				clientMeta.put(abstractFilterGridView.getClientKey(), abstractFilterGridView.createFilterColumns());
			}
		}
		return clientMeta;
	}

	/**
	 * Reads the user setting named by the bill form ID plus _commonfilter only once, and a blank
	 * setting leaves an empty map. Because the result is kept, later changes to the setting are
	 * not seen by this instance.
	 */
	private Map<String, Object> getUserCommonFilterConfig() {
		if(userCommonFilterConfig == null){
			userCommonFilterConfig = new HashMap<>(16);
			String setting = getModel().getCurrUserSetting(getContext().getBillFormId() + "_commonfilter");
			if(StringUtils.isNotBlank(setting)){
				userCommonFilterConfig = SerializationUtils.fromJsonString(setting, Map.class);
			}
		}
		return userCommonFilterConfig;
	}

	/**
	 * Queues an updateControlMetadata action carrying this control's key and its client config.
	 */
	private void updateControlMeta() {
		List<Object> list = new ArrayList<>();
		list.add(this.getKey());
		list.add(createClientConfig());
		clientViewProxy.addAction("updateControlMetadata", list);
	}

	/**
	 * The cache is updated before the client call, so a later renderControl sends the same title.
	 */
	public void updateTitle(LocaleString title) {
		getListCache().setFilterContainerTitle(title);
		clientViewProxy.invokeControlMethod(this.getKey(), "setTitle", new Object[]{title});
	}

	/**
	 * Built on the first call and never rebuilt here, so columns added to views afterwards are not
	 * included. The LinkedHashSet keeps item order and drops any column equal to one already
	 * added.
	 */
	Set<FilterColumn> filterColumns = null;
	protected Set<FilterColumn> getFilterColumns(){
		if(filterColumns != null){
			return filterColumns;
		}
		filterColumns = new LinkedHashSet<>(16);
		for (Control item : this.getItems()) {
			if(item instanceof AbstractFilterGridView){
				for (FilterColumn filterColumn : ((AbstractFilterGridView) item).getFilterColumns()) {
					filterColumns.add(filterColumn);
				}
			}
		}
		return filterColumns ;
	}

	/**
	 * The instance is reused, but initFilterModel runs on every call. Each call therefore resets
	 * the sort object to a new SortObject and reapplies compare types, form ID and entity type.
	 */
	protected IFilterModel getFilterModel() {
		if(filterModel == null){
			filterModel = createFilterModel();
		}
		return initFilterModel(filterModel);
	}

	private IFilterModel createFilterModel(){
		return (IFilterModel) TypesContainer.createInstance(getFilterModelClassName());
	}

	private IFilterModel initFilterModel(IFilterModel filterModel) {
		filterModel.setFieldCompareTypeMap(getFieldCompareTypeMap());
		filterModel.setSortObject(new SortObject());
		// Falls back to the entity ID only when the bill form ID is null; a blank ID is used as it
		// is.
		filterModel.setFormId(getBillFormId() == null ? getEntityId() : getBillFormId());
		filterModel.setDataType(getEntityType());
		filterModel.getFilterObject().setUserService(this.getView().getService(IUserService.class));
		filterModel.getFilterObject().setDataType(getEntityType());
		// The OR-query flag is captured in a new FilterModelContext, so a flag changed later takes
		// effect only on the next getFilterModel call.
		filterModel.setFilterModelContext(new FilterModelContext(isOrQuery()));
		return filterModel;
	}

/*
 * Hosts the fast-search and advanced filter grid views of a filter panel, switches between filter
 * modes, builds default and saved-scheme filter values, and notifies search and mode listeners.
 * switchFilterMode is the main path: it resets the list cache, rebuilds metadata, grid views and
 * plugins, then either replays a linked-query primary-key filter to the listeners or parses
 * default or scheme values through a FilterControlHelper, saves the page cache and renders.
 * searchValueMap is shared state that setFastSearchValueMap fills and the fast-filter default and
 * smart-filter helpers read. The private helpers match common filter columns to scheme columns by
 * field name to pick fixed and mandatory filters, and turn base-data defaults from ids into
 * display values.
 */
/*
 * 面板控件，一般用于表格形式的过滤面板
 * 内部嵌入右侧高级过滤面板
 *
 * @see FastSearchGridView
 * @see FilterGridView
 */

    /**
     * Mode 0 also clears the stored scheme id. When filterView is "scheme" and schemeId is empty,
     * only the cached filter values are reset and nothing is rebuilt or rendered. schemeId must be
     * non-null whenever filterView is "scheme" or the method reaches the scheme branch, since it
     * is dereferenced there.
     */
    @SdkInternal
    public void switchFilterMode(int filterMode, String filterView, String schemeId) {
        // Taken before the rebuild and cacheAndFilter(null), so the entry entity and filter values
        // used further down come from the state before the switch.
        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        if(filterMode == 0){
            getListCache().setSchemeId("");
        }
        getListCache().setFilterMode(filterMode);
        if("scheme".equals(filterView) && schemeId.isEmpty() ) {
            setCachedFilterValues(new FilterContainerFilterValues());
        }else{
            // Default values are only initialised when no linked-query primary keys are present,
            // because a linked query replaces the filter with those keys.
            getContext().setInitDefaultValues(getLinkQueryPkIdCollection().isEmpty());
            // Selection, metadata, grid views and plugins are rebuilt in this order before any
            // filter values are parsed or sent to listeners.
            clearSelection();
            setMetadata();
            initFilterGridView();
            pluginInit();
            FilterControlHelper filterControlHelper = createFilterControlHelper();
            filterControlHelper.setSwitchModeListeners(switchModeListeners);
            cacheAndFilter(null);
            String entryEntity = cachedFilterValues.getEntryEntity();
            // Linked-query branch: the primary-key filter takes over, main-org limits are lifted
            // and listeners are told directly. Unlike the other branch, it does not call
            // savePageCache.
            if (!getLinkQueryPkIdCollection().isEmpty()) {
                getContext().setClientQueryFilterParameter(new FilterParameter(getLinkQueryPkIdCollection().toQFilter(), ""));
                getContext().setMainOrgNoLimit(true);
                selectedMainOrgIds = new ArrayList<>();
                Map<String, List<Map<String, List<Object>>>> mapFilterValues = cachedFilterValues.createMapFilterValues();
                // The event combines the snapshot's map filter values, the primary-key filter just
                // set, the current common filter built from those values, and the fast query
                // filters.
                SearchClickEvent evt = new SearchClickEvent(this,mapFilterValues,
                                entryEntity,getFilterModel(),getContext().getClientQueryFilterParameter(),
                                getCurrentCommonFilter(mapFilterValues), getContext().getFastQueryFilterParameter().getQFilters());
                for (AfterSearchClickListener afterSearchClickListener : afterSearchClickListeners) {
                    afterSearchClickListener.click(evt);
                }
                // Mode listeners get the same search event, so they see exactly what the
                // after-search listeners saw.
                SwitchModeEvent switchModeEvent = new SwitchModeEvent(this);
                switchModeEvent.setSearchClickEvent(evt);
                for (SwitchModeListener switchModeListener : switchModeListeners) {
                    switchModeListener.switchMode(switchModeEvent);
                }
                renderControl(getFixedEntryEntityDtos());
            } else {
                // The common view parses defaults gathered from the grid views; any other view
                // loads the scheme with the given id.
                if ("common".equals(filterView)) {
                    isCommonSearch = true;
                    filterControlHelper.parseFilterValues(buildDefaultFilter(entryEntity), entryEntity, null);
                }else{
                    // If no scheme has this id, nothing is parsed, but the cache is still saved
                    // and the control still rendered.
                    FilterScheme currentScheme = getFilterModel().getScheme(schemeId);
                    if (currentScheme != null) {
                        setSchemeId(currentScheme);
                        // The scheme body is a Base64-serialized list. It is built with the
                        // scheme's own entry entity, but parsed with the entry entity from the
                        // earlier snapshot.
                        Map<String, List<Map<String, List<Object>>>> filterValues = buildSchemeFilterValues(null,
                                (List) SerializationUtils.deSerializeFromBase64(currentScheme.getScheme()),
                                currentScheme.getEntryEntity());
                        filterControlHelper.parseFilterValues(filterValues, entryEntity, null);
                    }
                }
                savePageCache();
                renderControl(getFixedEntryEntityDtos());
            }
        }
    }


    /**
     * The scheme id is kept only in a list view that is not a lookup, and only for a scheme that
     * is shared, fixed or owned by the current user. In every other case, including a null scheme,
     * an empty id is stored.
     */
    private void setSchemeId(FilterScheme scheme) {
        if (isListView() && !isLookUp() && scheme != null
                && (scheme.isShare()||scheme.isFixed() || scheme.getUserId() == RequestContext.get().getCurrUserId())) {
            getListCache().setSchemeId(scheme.getId());
        } else {
            getListCache().setSchemeId("");
        }
    }

    /**
     * Returns the first FilterGridView among the child controls, or null if there is none.
     */
    private FilterGridView getFilterGridView() {
        for (Control item : getItems()) {
            if (item instanceof FilterGridView) {
                return (FilterGridView) item;
            }
        }
        return null;
    }

    /**
     * Sends the client data of the collection to the client side through invokeControlMethod under
     * this control's key. The collection must not be null.
     */
    public void setPinnedCondition(PinnedConditionCollection pinnedConditionCollection) {
        clientViewProxy.invokeControlMethod(getKey(), "setPinnedCondition", new Object[]{pinnedConditionCollection.createClientData()});
    }


    /**
     * Besides returning the map with keys "fastfilter" and "customfilter", it caches both lists
     * with the entry entity through a new helper. Every call therefore overwrites the cached
     * values.
     */
    private Map<String, List<Map<String, List<Object>>>> buildCommonFilterValues(
            List<Map<String, List<Object>>> fastFilter,
            List<Map<String, List<Object>>> filter, String entryEntity) {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put("fastfilter", fastFilter);
        filterValues.put("customfilter", filter);
        createFilterControlHelper().cacheFilterValues(fastFilter, filter, entryEntity);
        return filterValues;
    }

    //筛选方案-默认方案
    private Map<String, List<Map<String, List<Object>>>> buildDefaultFilter(String entryEntity) {

        // Both lists start empty, so a panel without one kind of grid still yields an empty list
        // for that key.
        List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>(10);
        List<Map<String, List<Object>>> filterValues = new ArrayList<>(10);
        // If several grids of the same kind exist, the last one's defaults win; fast-search
        // defaults are also recorded in searchValueMap.
        for (Control item : getItems()) {

            if (item instanceof FastSearchGridView) {
                fastFilterValues = ((FastSearchGridView) item).getDefaultFilterValues();
                setFastSearchValueMap(fastFilterValues);
            } else if (item instanceof FilterGridView) {
                // The filter mode is applied to the grid before its defaults are read.
                setFilterMode(item);
                filterValues = ((FilterGridView) item).getDefaultFilterValues();
            }
        }
        return buildCommonFilterValues(fastFilterValues, filterValues, entryEntity);
    }

    /**
     * Matches by field name. A custom base-data scheme column with an empty field name is matched
     * against its key instead. A null predicate accepts every common column; otherwise the
     * predicate must also pass.
     */
    private boolean isDefaultFilterColumn(CommonFilterColumn commonFilterColumn, FilterColumn schemeFilterColumn, Predicate<CommonFilterColumn> predicate) {
        boolean isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getFieldName());
        if (schemeFilterColumn instanceof CustomBaseDataSchemeFilterColumn) {
            CustomBaseDataSchemeFilterColumn filterColumn =   (CustomBaseDataSchemeFilterColumn) schemeFilterColumn;
            if (filterColumn.isFieldNameEmpty()) {
                isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getKey());
            }
        }
        return (predicate == null || predicate.test(commonFilterColumn)) && isFieldNameEqual;
    }

    /**
     * Returns the compare id of the first client item whose value string equals a default value
     * string, checking default values in order. For example, defaults ["2"] with items [{value
     * "1", compare "x"}, {value "2", compare "y"}] give "y". Returns null when there are no
     * defaults or nothing matches.
     */
    private String getCompareTypeId(CommonFilterColumn commonFilterColumn) {
        if (commonFilterColumn.getDefaultValues().isEmpty()) {
            return null;
        }
        List<Map<String, Object>> clientItems = commonFilterColumn.getClientItems();
        for (Object defaultValue : commonFilterColumn.getDefaultValues()) {
            for (Map<String, Object> clientItem : clientItems) {
                if (defaultValue != null && clientItem.get("value") != null) {
                    if (defaultValue.toString().equals(clientItem.get("value").toString())
                    && clientItem.get("compare") != null) {
                        return clientItem.get("compare").toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * For base-data columns, ids are the non-blank combo values that are also default values. The
     * referenced objects are loaded in one batch, and a display value is taken from each. Other
     * columns copy their default values unchanged.
     */
    private void convertDefaultValues(CommonFilterColumn commonFilterColumn, SchemeFilterColumn schemeFilterColumn) {
        if (commonFilterColumn.isBaseDataProp()) {
            List<Object> defaultValues = new ArrayList<>();
            List<Object> ids = new ArrayList<>();
            for (ComboItem comboItem : commonFilterColumn.getComboItems()) {
                if (StringUtils.isNotBlank(comboItem.getValue())
                        && commonFilterColumn.getDefaultValues().contains(comboItem.getValue())
                ) {
                    ids.add(comboItem.getValue());
                }
            }
            if (!ids.isEmpty()) {
                IDataEntityProperty latestParent = commonFilterColumn.getLatestParent();
                IBasedataField prop = (IBasedataField) latestParent;
                DynamicObjectType dynamicComplexPropertyType = (DynamicObjectType) prop.getComplexType();
                // Ids are passed through TypeChange.getRealPkList against the referenced type
                // before the batch load.
                List<Object> rpkList = TypeChange.getRealPkList(dynamicComplexPropertyType, ids);
                Map<Object, DynamicObject> dataMap
                        = getModel().loadReferenceDataBatch(dynamicComplexPropertyType, rpkList.toArray());
                for (Map.Entry<Object, DynamicObject> data : dataMap.entrySet()) {
                    IDataEntityProperty refProp = schemeFilterColumn.getFilterField().getFieldProp();
                    // Multi-language text fields take the string of that property straight from
                    // the loaded object.
                    if (refProp instanceof MuliLangTextProp) {
                        defaultValues.add(data.getValue().getString(refProp.getName()));
                    } else {
                        // A primary-key field whose base-data field has a display property shows
                        // that property instead of the raw key.
                        if (refProp instanceof PKFieldProp
                                && StringUtils.isNotBlank(((IBasedataField) latestParent).getDisplayProp())) {
                            String displayProp = ((IBasedataField) latestParent).getDisplayProp();
                            MainEntityType complexType = (MainEntityType) ((IBasedataField) latestParent).getComplexType();
                            refProp = complexType.findProperty(displayProp);
                        }
                        Object defaultValueObj = null;
                        // 组织的全称和编码需要特殊处理
                        if (latestParent instanceof OrgProp && refProp.getParent() instanceof EntryType
                                && ("fullname".equals(refProp.getName()) || "longnumber".equals(refProp.getName()))) {
                            DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) data.getValue().get(refProp.getParent().getName());
                            defaultValueObj = OrgFullNameFetcher.fetchFullName(refProp, latestParent, dynamicObjects);
                        } else if (refProp != null) {
                            defaultValueObj = data.getValue().get(refProp.getName());
                        }
                        // A missing value becomes an empty string, so every loaded object adds
                        // exactly one default value.
                        defaultValues.add(defaultValueObj == null ? "" : defaultValueObj.toString());
                    }
                }
            }
            // With no matching ids, both the id values and the default values end up empty lists.
            schemeFilterColumn.setIdValues(ids.stream().map(Object::toString).collect(Collectors.toList()));
            schemeFilterColumn.setDefaultValues(defaultValues);
        } else {
            //其他字段默认值设置
            schemeFilterColumn.setDefaultValues(commonFilterColumn.getDefaultValues());
        }
    }

    /**
     * If a client item supplies a compare type, only that is applied and the default values are
     * not converted. Otherwise the compare type comes from the field: a multi-value compare when
     * there is more than one default, the first primary-key compare for an "id" field, or else the
     * field's single-value compare. The defaults are then converted.
     */
    private void initDefaultValues(CommonFilterColumn commonFilterColumn, SchemeFilterColumn schemeFilterColumn) {
        // 界面中有设置，界面优先
        String defaultCompareTypeId = getCompareTypeId(commonFilterColumn);
        if (defaultCompareTypeId != null) {
            schemeFilterColumn.setDefaultCompareType(defaultCompareTypeId);
        } else {
            IFieldHandle fieldProp  = (IFieldHandle) schemeFilterColumn.getFilterField().getSrcFieldProp();
            if (commonFilterColumn.getDefaultValues().size() > 1) {
                schemeFilterColumn.setDefaultCompareType(fieldProp.getDefaultMultiCompareTypeId());
            } else if ("id".equals(schemeFilterColumn.getFilterField().getFieldProp().getName())) {
                //主键使用基础资料的compareType作为默认值
                schemeFilterColumn.setDefaultCompareType((String) ((IFieldHandle) schemeFilterColumn.getFilterField().getLatestParent()).getPkPropCompareTypeIds().get(0));
            } else {
                schemeFilterColumn.setDefaultCompareType(fieldProp.getDefaultCompareTypeId());
            }
            convertDefaultValues(commonFilterColumn, schemeFilterColumn);
        }
    }

    /**
     * A stored configuration, when present and non-empty, replaces the matching rule entirely.
     */
    private List<String> getFixedFilters(List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
        // 查表查询配置的固定字段
        Map<String, Object> myuserSchemeFilterConfig = getMyuserSchemeFilterConfig();
        if (myuserSchemeFilterConfig == null || myuserSchemeFilterConfig.isEmpty()) {
            return getInitFixFilters(commonFilterColumns, schemeFilterColumns);
        } else {
            List<String> fixFilters = new ArrayList<>(myuserSchemeFilterConfig.size());
            // Each row holds a field key "k" and a flag "v". Only rows whose flag parses to 1 are
            // fixed; a non-numeric flag throws NumberFormatException.
            List<Map<String,Object>> rows = (List) myuserSchemeFilterConfig.get("rows");
            for (Map<String,Object> row : rows) {
                Object vi =  row.get("v");
                Object k =  row.get("k");
                if (k != null) {
                    if (vi != null && Integer.parseInt(vi.toString()) == 1) {
                        fixFilters.add(k.toString());
                    }
                }
            }
            return fixFilters;
        }
    }

    /**
     * Without stored configuration, each scheme column whose field name matches a common column
     * becomes fixed. A scheme column matched by several common columns is added once per match. If
     * either list is empty, the result is an empty list.
     */
    @NotNull
    private List<String> getInitFixFilters(List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
        if (schemeFilterColumns.isEmpty() || commonFilterColumns.isEmpty()) {
            return new ArrayList<>(0);
        } else {
            List<String> fixFilters = new ArrayList<>(schemeFilterColumns.size());
            for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
                for (FilterColumn filterColumn : commonFilterColumns) {
                    CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                    // 审批流审批人过滤条件跳过，该字段比较特殊
                    if (commonFilterColumn instanceof CommonApproverFilterColumn) {
                        continue;
                    }
                    if (isDefaultFilterColumn(commonFilterColumn, schemeFilterColumn, null)) {
                        fixFilters.add(schemeFilterColumn.getFilterFieldName());
                    }
                }
            }
            return fixFilters;
        }
    }

    /**
     * Keeps the scheme columns matched by a must-input common column, filling their compare type
     * and defaults from that column. Each match runs initDefaultValues and adds the column again,
     * so repeats are possible. If either list is empty, the result is an empty list.
     */
    private List<FilterColumn> getDefaultSchemeFilterColumns(List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
        List<FilterColumn> defaultSchemeFilterColumns = new ArrayList<>();
        if (schemeFilterColumns.isEmpty() || commonFilterColumns.isEmpty()) {
            return defaultSchemeFilterColumns;
        }
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                if (!isDefaultFilterColumn(commonFilterColumn, schemeFilterColumn, CommonFilterColumn::isMustInput)) {
                    continue;
                }
                initDefaultValues(commonFilterColumn, (SchemeFilterColumn) schemeFilterColumn);
                defaultSchemeFilterColumns.add(schemeFilterColumn);
            }
        }

        return defaultSchemeFilterColumns;
    }




    /**
     * Does nothing when no BillList has this id. Otherwise it shares this container's context with
     * the list and registers a search listener. That listener rebuilds the context from the filter
     * values, fires the list plugin event, clears the event's filter parameter, syncs the selected
     * main org ids, and rebinds the list from index 0.
     */
    @Deprecated
    @KSMethod
    @SdkInternal
    public void addSearchClickListener(String billListId) {
        BillList list = (BillList) getView().getControl(billListId);
       if (list == null) return;
        list.setContext(getContext());
        addSearchClickListener(searchClickEvent -> {
            createFilterControlHelper().buildContext(searchClickEvent.getFilterValues(),false);
            FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
            FormViewPluginProxy formViewPluginProxy = getView().getService(FormViewPluginProxy.class);
            if(formViewPluginProxy instanceof ListViewPluginProxy){
                ((ListViewPluginProxy)formViewPluginProxy).fireFilterContainerSearchClick(filterContainerSearchClickArgs);
            }
            // The filter parameter is cleared only after the plugins have seen the event, so the
            // list binds from the rebuilt context instead.
            searchClickEvent.setFilterParameter(null);
            if(isListView()) {
                IListView listView = (IListView) getView();
                listView.setSelectedMainOrgIds(filterModel.getSelectedMainOrgIds());
            }
            list.bindData(new BindingContext(searchClickEvent.getSource(),0));
        });
    }

    /**
     * Takes its columns from the last FastSearchGridView. When quick search covers all fields and
     * a value is stored under the fixed key, or there are no search fields, it builds one filter
     * over all column names from that stored value. Otherwise it reads the grid's current values
     * and records them in searchValueMap.
     */
    private List<Map<String, List<Object>>> getDefaultFastFilterValues() {
        List<FilterColumn> fastFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FastSearchGridView) {
                fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
            }
        }
        List<Map<String, List<Object>>> defaultFastFilterValues;
        if ((isQuickSearchAll() && searchValueMap.containsKey("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f"))
                || getSearchFields().isEmpty()) {
            defaultFastFilterValues = new ArrayList<>();
            List<Object> defValues = new ArrayList<>();
            if (searchValueMap.get("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f") != null) {
                defValues = searchValueMap.get("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f");
            }
            // With nothing stored under the key, the result stays an empty list.
            if (!defValues.isEmpty()) {
                List<Object> fieldNames = new ArrayList<>(10);
                for (FilterColumn filterColumn : fastFilterColumns) {
                    fieldNames.add(filterColumn.getFilterField().getFieldName());
                }
                initDefaultFastFilterValues(defaultFastFilterValues, fieldNames, defValues);
            }
        } else {
            defaultFastFilterValues = AbstractFilterGridView.getFilterValues(fastFilterColumns,getEntityType());
            setFastSearchValueMap(defaultFastFilterValues);
        }
        return defaultFastFilterValues;
    }
    /**
     * 组装智能过滤的条件
     */
    private void buildSmartFilterContent(){
        // Runs only when searchValueMap has a "mainFilterContent" entry. The "mainFilters" entry
        // is parsed as JSON into NlpAnalysisHttpResponse, and each filter value is converted
        // through convertDescToCompare.
        if(searchValueMap.containsKey("mainFilterContent")){
            mainFilterFlag = true;
            mainFilterContent = searchValueMap.get("mainFilterContent");
            Object mainFilters = searchValueMap.get("mainFilters");
            if(mainFilters != null){
                NlpAnalysisHttpResponse response =  SerializationUtils.fromJsonString(String.valueOf(mainFilters),
                        NlpAnalysisHttpResponse.class);
                List<NlpAnalysisHttpResponse.DataBean.FilterBean> filter = response.getData().getFilter();
                Map<String, FilterColumn> columnMap = getSchemeColumnsByFieldName();
                filter.forEach(filterBean -> {
                    List<String> valueList = filterBean.getValue();
                    String fieldName = filterBean.getField();
                    // The column comes from a field-name lookup, so a field missing from
                    // getSchemeColumnsByFieldName() passes a null column to the conversion.
                    FilterColumn filterColumn = columnMap.get(fieldName);
                    List<String> convertList = valueList.stream().map(word -> convertDescToCompare(word, filterColumn)).collect(Collectors.toList());
                    filterBean.setValue(convertList);
                });
                mainFilter = response.getData();
            }
        }
    }

    /**
     * Appends to the caller's list a single filter whose Compare list is empty, with the field
     * names and values supplied.
     */
    private void initDefaultFastFilterValues(List<Map<String, List<Object>>> defaultFastFilterValues, List<Object> fieldNames, List<Object> defValues) {
        Map<String, List<Object>> filter = new HashMap<>();
        List<Object> compares = new ArrayList<>();
        filter.put("FieldName", fieldNames);
        filter.put("Compare", compares);
        filter.put("Value", defValues);
        defaultFastFilterValues.add(filter);
    }

    /**
     * Uses the first field name of each filter as the key, so a later filter on the same first
     * field overwrites the earlier one. A filter with an empty FieldName list throws.
     */
    private void setFastSearchValueMap(List<Map<String, List<Object>>> defaultFastFilterValues) {
        for (Map<String, List<Object>> map : defaultFastFilterValues) {
            this.searchValueMap.put(map.get("FieldName").get(0).toString(), map.get("Value"));
        }
    }

    private String getIsOrQueryKey() {
        return "ioq";
    }

    /**
     * Writes the flag to the page cache under "ioq" and to the field together, so the two stay in
     * step.
     */
    private void cacheIsOrQuery(boolean isOrQuery) {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put(getIsOrQueryKey(), Boolean.toString(isOrQuery));
        this.isOrQuery = isOrQuery;
    }

/*
 * Backs the filter area of a list form: it loads and stores each user's display settings for the
 * common-filter and scheme-filter panels, and runs common and scheme searches. The
 * get*FilterConfig methods refresh the control, run plugin init, merge the user's stored setting
 * with the factory setting built by child grid views, and push both to the client through
 * invokeControlMethod. The set*FilterConfig methods persist what the client sends back as a
 * per-user JSON setting. setCommonFilterConfig also clears values of newly hidden fields and
 * re-runs the search. Both search entry points clear the selection and set metadata before
 * building cached filter values, and they turn query-size limit errors into a business error.
 */

	/**
	 * When false, schemeSearch stops after the scheme id checks and runs no search.
	 */
    /**
     * Set to false when a listener rejects or throws during save, and when postBack meets a scheme
     * that no longer exists.
     */
	private boolean isSchemeValidate = true;

	/**
	 * When false, schemeSearch clears the scheme id before searching.
	 */
    /**
     * Both flags are set by saveSchemeInner; isSaveScheme makes postBack ignore an incoming
     * schemeId, because the save callback has already set it.
     */
	private boolean isKeepSchemeId;

	/**
	 * Flags the context so the list clears its selection on the next load; does nothing while no
	 * context is attached.
	 */
	private void clearSelection() {
		if (this.getContext() == null) {
			return;
		}
		this.getContext().setClearSelection(true);
	}

	/**
	 * Built from the bill form id so each form stores its own common-filter layout, apart from the
	 * scheme-filter key.
	 */
	private String getCommFilterConfigKey() {
		return this.getBillFormId() + "_commonfilter";
	}

	/**
	 * Sends the client a map with "user" (the stored setting, or an empty map) and "factory" (from
	 * the last FilterGridView child; an empty map if there is none).
	 */
	@SdkInternal
	public void getCommonFilterConfig() {
		this.refresh();
		this.pluginInit();
		Map<String, Object> myuserCommonFilterConfig = getMyuserCommonFilterConfig();
		Map<String, Object> factoryCommonFilterConfig = new HashMap<>(16);
		for (Control item : this.getItems()) {
			if (item instanceof FilterGridView) {
				factoryCommonFilterConfig = ((FilterGridView) item).createCommonFilterConfig();
			}
		}
		Map<String, Object> commonFilterConfig = new HashMap<>(16);
		commonFilterConfig.put("user", myuserCommonFilterConfig);
		commonFilterConfig.put("factory", factoryCommonFilterConfig);
		clientViewProxy.invokeControlMethod(this.getKey(), "setCommonFilterConfig",
				new Object[] { commonFilterConfig });
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getMyuserCommonFilterConfig() {
		String setting = this.getModel().getCurrUserSetting(this.getCommFilterConfigKey());
		Map<String, Object> myuserCommonFilterConfig = new HashMap<>(16);
		if (StringUtils.isNotBlank(setting)) {
			myuserCommonFilterConfig = (Map<String, Object>) SerializationUtils.fromJsonString(setting, Map.class);
		}
		return myuserCommonFilterConfig;
	}

	/**
	 * Rows in the config carry a name under "n" and a visibility under "v" that must be an
	 * integer, 0 meaning hidden and 1 shown. For example, an old config {a:0, b:1} and a new
	 * config {a:1, b:0} give preHiddenFields [a], hiddenCommonFilterNames [b] and showUpFields
	 * [a].
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@SdkInternal
	public void setCommonFilterConfig(Map<String, Object> commonFilterConfig,
			List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
		String setting = SerializationUtils.toJsonString(commonFilterConfig);
		long currUserId = RequestContext.getOrCreate().getCurrUserId();
		// Read before the new setting is saved so the comparison below sees the previous layout.
		Map<String, Object> myuserCommonFilterConfig = getMyuserCommonFilterConfig();
		if (!this.getModel().setCurrUserSetting(currUserId, this.getCommFilterConfigKey(), setting)) {
			log.info(String.format("setCommonFilterConfig has failed,key:%s,userId:%s,setting:%s",
					this.getCommFilterConfigKey(), currUserId, setting));
		}
		//找到由隐藏到显示的字段
		List<String> preHiddenFields = getPredicateFields(
				myuserCommonFilterConfig, p -> (int)p.get("v") == 0);
		List<String> hiddenCommonFilterNames = getPredicateFields(commonFilterConfig,
				p -> (int)p.get("v") == 0);
		// Fields that are visible now and were hidden in the previous setting.
		List<String> showUpFields = getPredicateFields(commonFilterConfig, p-> (int)p.get("v") == 1
				&& preHiddenFields.contains(p.get("n")));

		// Wraps the custom filter rows; finalCachedFilterValues is built over a copied list of
		// those rows for the loop below.
		FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(fastFilter,
				"customfilter", filter, entryEntity);
		FilterKeyValueCollections otherFilterValues = cachedFilterValues.getOtherFilterValues();
		FilterKeyValueCollections finalOtherFilterValues = new FilterKeyValueCollections();
		List<FilterKeyValueCollection> filterValueCollectionList = new ArrayList<>(
				otherFilterValues.getFilterValueCollection());
		finalOtherFilterValues.setFilterKey(otherFilterValues.getFilterKey());
		finalOtherFilterValues.setFilterValueCollection(filterValueCollectionList);
		FilterContainerFilterValues finalCachedFilterValues = new FilterContainerFilterValues(
				cachedFilterValues.getFastFilterValues(), finalOtherFilterValues);
		// Any custom filter row whose FieldName entry names a now-hidden field gets an empty Value
		// list, so a hidden field stops constraining the search.
		filterValueCollectionList.stream().forEach(t -> {
			Optional<FilterKeyValue> name = t.getFilterKeyValues().stream()
					.filter(u -> "FieldName".contains(u.getKey())).findFirst();
			if (name.isPresent() && hiddenCommonFilterNames.contains(name.get().getValue().get(0))) {
				Optional<FilterKeyValue> value = t.getFilterKeyValues().stream()
						.filter(u -> "Value".contains(u.getKey())).findFirst();
				if (value.isPresent()) {
					value.get().setValue(new ArrayList<>());
				}
			}
		});

		Map<String, List<Map<String, List<Object>>>> mapFilterValues = finalCachedFilterValues.createMapFilterValues();
		// With no reappearing field, the cleared values are cached and the page cache saved at
		// once. Otherwise caching waits for the listener below, which takes the values from the
		// next search click.
		if (showUpFields.isEmpty()) {
			this.createFilterControlHelper().cacheFilterValues(
					mapFilterValues.get("fastfilter"),
					mapFilterValues.get("customfilter"), entryEntity);
			this.savePageCache();
		}
		// The listener captures showUpFields and entryEntity from this call and does nothing when
		// showUpFields is empty.
		searchClickListeners.add(0, new SearchClickListener() {
			@Override
			public void click(SearchClickEvent evt) {
				if (!showUpFields.isEmpty()) {
					createFilterControlHelper().cacheFilterValues((List) evt.getFilterValues().get("fastfilter"),
							(List) evt.getFilterValues().get("customfilter"), entryEntity);
					savePageCache();
				}
			}
			});

		// Re-runs the search from the cleared values; the callback drops filter columns whose
		// field name is now hidden.
		this.fireFilterSearchClickByCache(mapFilterValues, cachedFilterValues.getEntryEntity(), columns -> {
			List<FilterColumn> filterColumnList = new ArrayList<>(columns.size());
			for (FilterColumn filterColumn : columns) {
				if (!hiddenCommonFilterNames.contains(filterColumn.getFieldName())) {
					filterColumnList.add(filterColumn);
				}
			}
			return filterColumnList;
		});
		// Re-renders only after the search call returns normally.
		this.renderControl(this.getFixedEntryEntityDtos());
	}

	private String getSchemeFilterConfigKey() {
		return this.getBillFormId() + "_schemefilter";
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getMyuserSchemeFilterConfig() {
		String setting = this.getModel().getCurrUserSetting(this.getSchemeFilterConfigKey());
		Map<String, Object> userSchemeFilterConfig = null;
		if (StringUtils.isNotBlank(setting)) {
			userSchemeFilterConfig = (Map<String, Object>) SerializationUtils.fromJsonString(setting, Map.class);
		}
		return userSchemeFilterConfig;
	}

	@SuppressWarnings("unchecked")
	@SdkInternal
	public void getSchemeFilterConfig() {
		this.refresh();
		this.pluginInit();
		List<FilterColumn> commonFilterColumns = new ArrayList<>(10);
		List<FilterColumn> schemeFilterColumns = new ArrayList<>(10);
		for (Control item : this.getItems()) {
			item.setView(this.getView());
			if (item instanceof AbstractFilterGridView) {
				AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
				if (item instanceof FilterGridView) {
					commonFilterColumns = abstractFilterGridView.getFilterColumns();
				} else {
					if (item instanceof SchemeFilterView) {
						schemeFilterColumns = abstractFilterGridView.getFilterColumns();
					}
				}
			}
		}
		List<String> initFixFilters = this.getInitFixFilters(commonFilterColumns, schemeFilterColumns);
		Map<String, Object> factorySchemeFilterConfig = new HashMap<>(16);
		for (Control item : this.getItems()) {
			if (item instanceof SchemeFilterView) {
				factorySchemeFilterConfig = ((SchemeFilterView) item).createSchemeFilterConfig(initFixFilters);
			}
		}
		Map<String, Object> myuserSchemeFilterConfig = getMyuserSchemeFilterConfig();
		List<Map<String, Object>> factoryRows = (List<Map<String, Object>>) factorySchemeFilterConfig.get("rows");
		// 不为null说明之前已经设置过自定义显示，只保留出厂配置中仍存在的行
		if (myuserSchemeFilterConfig != null) {
			// For example, factory keys {a, b} and stored user rows a and c leave the user rows as
			// [a].
			Set<String> keysInFactory = factoryRows.stream().map(map -> map.get("k").toString()).collect(Collectors.toSet());
			List<Map<String, Object>> userRowsFilter = ((List<Map<String, Object>>) myuserSchemeFilterConfig.get("rows")).stream()
					.filter(map -> keysInFactory.contains(map.get("k"))).collect(Collectors.toList());
			myuserSchemeFilterConfig.put("rows", userRowsFilter);
		} else {
			// For a first-time user, the user rows are seeded from the factory rows, copying only
			// the key "k" and visibility "v".
			myuserSchemeFilterConfig = new HashMap<>(factoryRows.size());
			List<Map<String, Object>> userRows = factoryRows.stream().map(map -> {
				Map<String, Object> newMap = new HashMap<>();
				newMap.put("k", map.get("k"));
				newMap.put("v", map.get("v"));
				return newMap;
			}).collect(Collectors.toList());
			myuserSchemeFilterConfig.put("rows", userRows);
		}
		// Same "user"/"factory" shape that getCommonFilterConfig sends, under the client method
		// setSchemeFilterConfig.
		Map<String, Object> schemeFilterConfig = new HashMap<>(2);
		schemeFilterConfig.put("user", myuserSchemeFilterConfig);
		schemeFilterConfig.put("factory", factorySchemeFilterConfig);
		clientViewProxy.invokeControlMethod(this.getKey(), "setSchemeFilterConfig",
				new Object[] { schemeFilterConfig });
	}

	/**
	 * Stores the whole map sent by the client as JSON under the scheme-filter key for the current
	 * user; a failed save is only logged.
	 */
	public void setSchemeFilterConfig(Map<String, Object> schemeFilterConfig) {
		String setting = SerializationUtils.toJsonString(schemeFilterConfig);
		long currUserId = RequestContext.getOrCreate().getCurrUserId();
		if (!this.getModel().setCurrUserSetting(currUserId, this.getSchemeFilterConfigKey(), setting)) {
			log.info(String.format("setSchemeFilterConfig has failed,key:%s,userId:%s,setting:%s",
					this.getSchemeFilterConfigKey(), currUserId, setting));
		}
	}

	/**
	 * Returns the "n" values of the rows that pass the predicate, in row order. An empty config
	 * gives an empty list; a non-empty config must contain "rows".
	 */
	@SuppressWarnings("unchecked")
	private List<String> getPredicateFields(Map<String, Object> myuserCommonFilterConfig,
			Predicate<Map<String, Object>> predicate) {
		List<String> predicateCommonFilterNames = new ArrayList<>(10);
		if (!myuserCommonFilterConfig.isEmpty()) {
			List<Map<String, Object>> preConfig = (List<Map<String, Object>>) myuserCommonFilterConfig.get("rows");
			for (Map<String, Object> map : preConfig) {
				if (predicate.test(map)) {
					predicateCommonFilterNames.add(map.get("n").toString());
				}
			}
		}
		return predicateCommonFilterNames;
	}

	/**
	 * Clears the scheme id so the search is tied to no scheme, then clears the selection and sets
	 * metadata before the filter values are built. cacheAndFilter gets null because a common
	 * search has no extra AND filter.
	 */
	@SdkInternal
	public void commonSearch(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter,
			String entryEntity) {
		this.getListCache().setSchemeId("");
		this.isCommonSearch = true;
		this.clearSelection();
		this.setMetadata();
		Map<String, List<Map<String, List<Object>>>> filterValues = this.buildCommonFilterValues(fastFilter, filter,
				entryEntity);
		this.cacheAndFilter(null);
		// The ExceedShardingQueryLimit scope stays open only for the query. A sharding-table limit
		// or too many IN parameters is rethrown as a KDBizException asking the user to narrow the
		// query range; any other KDException propagates unchanged.
		try (ExceedShardingQueryLimit es = ExceedShardingQueryLimit.create()) {
			this.filterSearchClick(filterValues, entryEntity, null, null);
		} catch (KDException e) {
			if (e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit) {
				throw new KDBizException(e.getErrorCode(),
						new Object[] { ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。", "ExceedShardingTableQueryLimit_0",
								"bos-form-core", new Object[0]) });
			}
			if (e.getErrorCode() == ORMException.excessiveInParameters) {
				throw new KDBizException(e.getErrorCode(),
						new Object[] { ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。", "LimitInSize_0", "bos-form-core", new Object[0]) });
			}
			throw e;
		}
		// Skipped when the search throws.
		this.renderControl(getFixedEntryEntityDtos());
	}

	/**
	 * Besides returning the map keyed "fastfilter"/"schemefilter", this stores the cached filter
	 * values and sets the context's control filters and entry entity as side effects.
	 */
	private Map<String, List<Map<String, List<Object>>>> buildSchemeFilterValues(
			List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		filterValues.put("fastfilter", fastFilter);
		filterValues.put("schemefilter", filter);
		// 存cachedFilterValues
		FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(fastFilter,
				"schemefilter", filter, entryEntity);
		this.setCachedFilterValues(cachedFilterValues);
		ControlFilters controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
				cachedFilterValues.getOtherFilterValues());
		this.getContext().setControlFilters(controlFilters);
		this.getContext().setEntryEntity(entryEntity);
		return filterValues;
	}

	/**
	 * Same as the four-argument form with no extra AND filter.
	 */
	public void schemeSearch(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter,
			String entryEntity) {
		schemeSearch(fastFilter, filter, entryEntity, null);
	}

	/*
	* 过滤方案
	* */
	public void schemeSearch(
			List<Map<String, List<Object>>> fastFilter,
			List<Map<String, List<Object>>> filter,
			String entryEntity,
			List<Map<String, List<Object>>> andFilter) {
		// 包括有效性删除的（过滤条件存在但是无法查到的）
		if (StringUtils.isNotBlank(this.getListCache().getSchemeId())) {
			// If the stored scheme id no longer resolves to a scheme, the user sees an error and
			// no search runs; the scheme id is left as it is.
			SchemeQuery schemeQuery = new SchemeQuery();
			FilterScheme scheme = schemeQuery.getScheme(this.getListCache().getSchemeId());
			if (scheme == null) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("该过滤方案被创建人员删除，请刷新该页面后使用。", "BillList_14", "bos-form-core", new Object[0]));
				return;
			}
		}
		// 不保留方案ID时清空
		if (!this.isKeepSchemeId) {
			this.getListCache().setSchemeId("");
		}
		// Returns before the column and sort caches are touched.
		if (!this.isSchemeValidate) {
			return;
		}
		// Both caches are rebuilt below from open setting pages or saved settings; if neither
		// source exists, they stay null.
		listCache.setUserListColumnSettingCache(null);
		listCache.setUserSortSettingCache(null);
		boolean isChanged = false;
		// If the column-setting page is still open, its current user column settings become the
		// cache for the current scheme, and its dataChanged result starts isChanged.
		String listColumnsPageId = this.getListCache().getListColumnSettingPageId();
		if (listColumnsPageId != null) {
			IFormView listColumnsView = this.getView().getView(listColumnsPageId);
			if (listColumnsView != null) {
				IListColumnsSetting listColumnsSetting = getListColumnsSetting(listColumnsView);
				if (listColumnsSetting != null) {
					listCache.setUserListColumnSettingCache(new UserListColumnSettingCache(listCache.getSchemeId(),
							listColumnsSetting.getUserListColumnsSetting()));
					isChanged = listColumnsSetting.dataChanged();
				}
				// Scheme notes are read from the column page's "schemetipsnew" field whenever that
				// page is open, even if it yields no IListColumnsSetting.
				listCache.putSchemeTips((String) listColumnsView.getModel().getValue("schemetipsnew"));// 方案备注--新增备注文本框
			}
		}
		// Sort settings come from the open sort page; with no sort page id, they come from the
		// saved setting for the scheme.
		String listSortPageId = this.getListCache().getListSortSettingPageId();
		if (listSortPageId != null) {
			IFormView listSortView = this.getView().getView(listSortPageId);
			if (listSortView != null) {
				IListSortSetting listSortSetting = this.getListSortSetting(listSortView);
				if (listSortSetting != null) {
					listCache.setUserSortSettingCache(new UserSortSettingCache(listCache.getSchemeId(),
							listSortSetting.getSortSetting()));
					isChanged = isChanged || listSortSetting.dataChanged();
				}
			}
		} else {
			List<FieldSort> listFieldSort = getListFieldSortBySchemeId(listCache.getSchemeId());
			if (listFieldSort != null) {
				listCache.setUserSortSettingCache(
						new UserSortSettingCache(listCache.getSchemeId(), listFieldSort));
			}
		}
		// The client gets setSchemeTmp with the scheme id only when the column or the sort page
		// reports changed data.
		if (isChanged) {
			this.getView().getService(IClientViewProxy.class).invokeControlMethod(this.getKey(),
					"setSchemeTmp", new Object[]{this.listCache.getSchemeId()});
		}
		// 标记为方案查询
		this.isSchemeSearch = true;
		// Outside an OR query, the AND filter rows are appended to the caller's filter list in
		// place; under an OR query they reach the search only through cacheAndFilter and the last
		// argument of filterSearchClick.
		if (!this.isOrQuery() && andFilter != null && !andFilter.isEmpty() && filter != null)
			filter.addAll(andFilter);
		this.cacheAndFilter(andFilter);// 缓存andFilter
		this.clearSelection();
		this.setMetadata();
		Map<String, List<Map<String, List<Object>>>> filterValues = this.buildSchemeFilterValues(fastFilter, filter,
				entryEntity);
		// Same error translation as commonSearch; unlike commonSearch, no render follows the
		// search.
		try (ExceedShardingQueryLimit es = ExceedShardingQueryLimit.create()) {
			this.filterSearchClick(filterValues, entryEntity, null, andFilter);
		} catch (KDException e) {
			if (e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit) {
				throw new KDBizException(e.getErrorCode(),
						new Object[] { ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。", "ExceedShardingTableQueryLimit_0",
								"bos-form-core", new Object[0]) });
			}
			if (e.getErrorCode() == ORMException.excessiveInParameters) {
				throw new KDBizException(e.getErrorCode(),
						new Object[] { ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。", "LimitInSize_0", "bos-form-core", new Object[0]) });
			}
			throw e;
		}
	}

	/**
	 * Blank scheme ids are ignored; the sort cache is set only when a saved sort list is found.
	 */
	private void initListFieldSortBySchemeId(String schemeId) {
		if (StringUtils.isBlank(schemeId)) {
			return;
		}
		List<FieldSort> listFieldSorts = getListFieldSortBySchemeId(schemeId);
		if (listFieldSorts != null) {
			this.getListCache().setUserSortSettingCache(new UserSortSettingCache(schemeId, listFieldSorts));
		}
	}

	private List<FieldSort> getListFieldSortBySchemeId(String schemeId) {
		// The current user's own setting under the column-setting key plus "_sort" is tried first.
		String sortKey = getListColumnSettingKey(this.getListCache().getSchemeId()) + "_sort";
		String setting = getModel().getCurrUserSetting(sortKey);
		if (StringUtils.isNotBlank(setting)) {
			return (List<FieldSort>) SerializationUtils.fromJsonStringToList(setting, FieldSort.class);
		}
		// 针对共享方案中不能单独设置显示列，排序 显示列，排序的设置存在user_config表中
		// 当前方案存在，并且为共享方案，并且为他人创建
		FilterScheme scheme = new SchemeQuery().getScheme(schemeId);
		if (scheme != null && scheme.isShare()
				&& scheme.getUserId() != RequestContext.get().getCurrUserId()) {
			setting = new UserConfigQuery().getUserConfig(sortKey, scheme.getUserId()).getSetting();
			if (StringUtils.isNotBlank(setting)) {
				return (List<FieldSort>) SerializationUtils.fromJsonStringToList(setting, FieldSort.class);
			}
		}
		// Null means no saved sort was found for the current user or the sharing owner; callers
		// then leave the sort cache unchanged.
		return null;
	}

/*
 * Serves a list page's filter area: it runs filter searches and opens F7 selection forms for
 * filter fields, then writes the chosen values back to the client. A search goes through
 * filterSearchClick, which prepares the grid view and plugins, hands the filter values and
 * listeners to a FilterControlHelper, logs fast searches and saves the page cache. F7 requests go
 * through the f7Click overloads: they first rebuild the filter columns from cached or passed
 * filter values, then open either a list form for reference-bill fields or a standard F7 form.
 * Reference-bill list forms return through a close callback whose action id carries the target
 * state, which closeCallBackForRefBill reads back. The OR-query "and" filter is kept in a
 * FilterContainerCache that is built lazily from the view's page cache.
 */

	/**
	 * <p>字段选择控件列缓存Key<p/>
	 */
	private String getListFieldsControlColumnsKey() {
		// Uses the bill form id when it is set; otherwise it joins entity type id, entity name and
		// control key with dots.
		return StringUtils.isNotBlank(getBillFormId())
				? getBillFormId()
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "."
						+ getEntityType().getName() + "." + getKey();
	}

	/**
	 * Appends the scheme id only when one is given and the list is not a lookup, so for bill form
	 * "B" and scheme "S" a normal list gets "B.S" and a lookup gets "B".
	 */
	private String getListColumnSettingKey(String schemeId) {
		String key = getListFieldsControlColumnsKey();
		if (StringUtils.isNotBlank(schemeId) && !this.isLookUp()) {
			key += "." + schemeId;
		}
		return key;
	}

	/**
	 * Returns null, not an empty list, when OR query is off; callers have to handle null.
	 */
	public List<Map<String, List<Object>>> getAndFilter() {
		if (isOrQuery()) {
			return getFilterContainerCache().getAndFilterValues();
		}
		return null;
	}

	/**
	 * Does nothing outside OR-query mode, so the cache only ever holds "and" filters for OR
	 * queries.
	 */
	private void cacheAndFilter(List<Map<String, List<Object>>> andFilter) {
		if (isOrQuery())
			getFilterContainerCache().setAndFilterValues(andFilter);
	}

	@NotNull
	private FilterContainerCache getFilterContainerCache() {
		// The cache is tied to this control's key, so values stored here are kept per control in
		// the page cache service.
		if (filterContainerCache == null) {
			filterContainerCache = new FilterContainerCache(
					this.getView().getService(IPageCache.class), getKey());
		}
		return filterContainerCache;
	}

	/**
	 * 获取权限校验的AppId：
	 * 指定了checkRightAppId且该应用存在时使用该应用ID，否则使用当前菜单所属应用ID。
	 */
	private String getCheckRightAppId() {
		// Starts from the menu's app id; the check-right app only replaces it when the id is
		// non-blank and resolves to an app.
		String bizAppId = ShowFormHelper.getBizAppId(getView().getFormShowParameter());
		String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
		if (StringUtils.isNotBlank(checkRightAppId)) {
			try {
				AppInfo appInfo = AppMetadataCache.getAppInfo(checkRightAppId);
				if (appInfo != null) {
					bizAppId = appInfo.getId();
				}
			} catch (Exception ex) {
				// A failed app lookup is only logged, and the menu app id is returned.
				log.info(ex.getMessage());
			}
		}
		return bizAppId;
	}

	protected void filterSearchClick(Map<String, List<Map<String, List<Object>>>> filterValues,
			String entryEntity,
			Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction,
			List<Map<String, List<Object>>> andFilter) {
		// Grid view and plugins are set up before the helper is created, so the helper sees the
		// current columns.
		initFilterGridView();
		pluginInit();

		// The flex flag is stored before parsing starts.
		getListCache().setHasFlexFilter(checkFlexPropFieldsExists(filterValues));

		FilterControlHelper filterControlHelper = createFilterControlHelper();
		filterControlHelper.setSearchClickListeners(searchClickListeners);
		filterControlHelper.setAfterSearchClickListeners(afterSearchClickListeners);
		filterControlHelper.setLinkQueryPkIdCollection(getLinkQueryPkIdCollection());

		// The and-filter goes to the helper only in OR-query mode and only when it has entries.
		if (isOrQuery() && andFilter != null && !andFilter.isEmpty()) {
			filterControlHelper.setAndFilter(andFilter);
		}

		filterControlHelper.parseFilterValues(filterValues, entryEntity,
				filterColumnFilterFunction);

		FilterParameter fastQueryFilterParameter = getContext().getFastQueryFilterParameter();
		// A fast-search log entry is written only when the fast query parameter has select fields;
		// its text is built from the "fastfilter" entry and the field captions.
		if (!fastQueryFilterParameter.getSelectFields().isEmpty()) {
			// 记录快速搜索操作日志
			OpLogServiceUtils.log(new OpLogParameter(RequestContext.get().getOrgId(),
					getCheckRightAppId(), getBillFormId(), "listfastsearch",
					ResManager.loadKDString("快速搜索", "FilterContainer_22", "bos-form-core"), "",
					FilterLogBuilder.buildFastSearchLog(filterValues.get("fastfilter"),
							getContext().getSelectFieldsCaptionMap())));
		}

		String routeKey = getListCache().getRouteKey();
		// An empty route key means no routing; otherwise the archive key is copied together with
		// the route key.
		if (!"".equals(routeKey)) {
			getContext().setRouteKey(routeKey);
			getContext().setArchiveKey(getListCache().getArchiveKey());
		}
		// 保存缓存
		savePageCache();
	}

	/**
	 * 快速过滤检查是否录入必填字段
	 */
	private boolean checkInputEmpty(FilterControlHelper filterControlHelper) {
		// 检查是否有输入必填字段为空
		if (!filterControlHelper.getCannotEmptyNames().isEmpty()) {
			// Joins the names with a full-width comma, so fields "a" and "b" show as "a，b" in one
			// notification; returning true tells the caller a required field is missing.
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("“%s”字段为必录字段过滤条件，请在过滤条件中配置该字段。",
							"FilterContainer_20", "bos-form-core"),
					String.join("，", filterControlHelper.getCannotEmptyNames())));
			return true;
		}
		return false;
	}

	/**
	 * 检查高级过滤里面是否有扩展属性字段
	 */
	private boolean checkFlexPropFieldsExists(
			Map<String, List<Map<String, List<Object>>>> filterValues) {
		// fastfilter是快速过滤，schemefilter是高级过滤
		List<Map<String, List<Object>>> schemeFilter = filterValues.get("schemefilter");
		// Without a scheme filter there is nothing advanced to inspect.
		if (schemeFilter == null)
			return false;

		SchemeFilterView schemeFilterView = null;
		// When several SchemeFilterView items exist, the last one wins.
		for (Control control : getItems()) {
			if (control instanceof SchemeFilterView)
				schemeFilterView = (SchemeFilterView) control;
		}

		if (schemeFilterView == null)
			return false;

		List<String> filterNames = new ArrayList<>(schemeFilter.size());
		for (Map<String, List<Object>> map : schemeFilter) {
			// Takes only the first value of each condition's "FieldName" list.
			filterNames.add(map.get("FieldName").get(0).toString());
		}

		List<String> flexFilterNames = new ArrayList<>();
		for (FilterColumn filterColumn : schemeFilterView.getFilterColumns()) {
			if (filterColumn instanceof FlexPropSchemeFilterColumn)
				flexFilterNames.add(filterColumn.getFieldName());
		}

		// Returns true as soon as one chosen field belongs to a flex-property column.
		for (String filterName : filterNames) {
			if (flexFilterNames.contains(filterName))
				return true;
		}

		return false;
	}

	/**
	 * 这种方式支持多条件比较类型
	 */
	private Map<String, List<CompareType>> getFieldCompareTypeMap() {
		// Built only on the first call; when no compare type config exists the map stays empty and
		// later calls do not rebuild it.
		if (fieldCompareTypeMap == null) {
			fieldCompareTypeMap = new HashMap<>();
			if (this.getCompareTypeConfig() != null) {
				CompareTypeModelCollection compareTypeModelCollection = CompareTypeQuery
						.getCompareTypeModelCollection();
				for (CompareTypeField compareTypeField : this.getCompareTypeConfig()
						.getCompareTypeFields()) {
					putCompareTypeField(compareTypeModelCollection, compareTypeField);
				}
			}
		}
		return fieldCompareTypeMap;
	}

	/**
	 * 将比较类型列表放入到按字段存储的比较类型Map中
	 */
	private void putCompareTypeField(CompareTypeModelCollection compareTypeModelCollection,
			CompareTypeField compareTypeField) {
		CompareType compareType = null;
		// The loop does not stop at a match, so if ids repeat the last matching model supplies the
		// instance.
		for (CompareTypeModel compareTypeModel : compareTypeModelCollection) {
			if (compareTypeModel.getId().equals(compareTypeField.getId())) {
				// 为该比较类型配置创建新的比较类型实例
				compareType = compareTypeModel.createCompareType();
			}
		}
		if (compareType != null) {
			// Field names are split on commas as they stand, so "a,b" registers the same
			// CompareType instance under "a" and under "b".
			String[] fieldNames = compareTypeField.getFieldNames().split(",");
			for (String fieldName : fieldNames) {
				List<CompareType> compareTypes = new ArrayList<>();
				// Appends to an existing list so a field can collect compare types from several
				// config entries.
				if (fieldCompareTypeMap.containsKey(fieldName)) {
					compareTypes = fieldCompareTypeMap.get(fieldName);
				}
				compareTypes.add(compareType);
				fieldCompareTypeMap.put(fieldName, compareTypes);
			}
		}
	}

	@SdkInternal
	public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds) {
		f7Click(fieldName, isMulti, selectedIds, null);
	}

	@SdkInternal
	public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds,
			String searchValue) {
		// Rebuilds the filter columns from cached values first, so getFilterColumn can find the
		// field.
		initFilterGridViewF7Context();
		FilterControlHelper filterControlHelper = createFilterControlHelper();
		FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName,
				FilterGridView.class);
		if (filterColumn.getLatestParent() instanceof RefBillProp) {
			// Reference-bill fields open a list F7 with client type and row index -1, and their
			// result comes back through the close callback.
			showRefBillF7Form(fieldName, isMulti, true, selectedIds, "setCommonF7Value", -1, -1,
					filterColumn);
		} else {
			FilterF7Helper filterF7Helper = filterControlHelper.createF7FormShowParameter(fieldName,
					"setCommonF7Value", filterColumn, "");
			filterF7Helper.setMulti(isMulti);
			// The ids are passed in so the F7 form opens with them already selected.
			filterF7Helper.setSelectedIds(selectedIds.toArray(new String[0]));
			filterF7Helper.setBillFormId(this.getBillFormId());
			filterF7Helper.setF7ClickByFilter(true);
			// 设置必录提醒标识
			if (filterColumn instanceof CommonFilterColumn) {
				filterF7Helper.setMustInput(((CommonFilterColumn) filterColumn).isMustInput());
			}
			filterF7Helper.setSearchValue(searchValue);
			ShowFormHelper.showF7Form(filterF7Helper, this.getView(), this.getKey());
		}

	}

	private void showRefBillF7Form(String fieldName, boolean isMulti, boolean isLookUP,
			List<String> selectedIds, String clientMethodName, int clientType, int rowIndex,
			FilterColumn filterColumn) {
		// Callers must ensure the column's latest parent is a RefBillProp, as the casts here
		// depend on it.
		RefBillProp refBillProp = (RefBillProp) filterColumn.getLatestParent();
		RefEntityType refEntityType = (RefEntityType) refBillProp.getComplexType();
		String refEntityId = refEntityType.getName();
		// 生成基础资料F7参数
		ListShowParameter para = new ListShowParameter();
		para.setBillFormId(refEntityId);
		// Lookup mode opens a 960 by 580 pixel modal.
		if (isLookUP) {
			para.setLookUp(true);
			para.getOpenStyle().setShowType(ShowType.Modal);
			StyleCss css = new StyleCss();
			css.setWidth("960px");
			css.setHeight("580px");
			para.getOpenStyle().setInlineStyleCss(css);
			para.setF7Style(2);
		}

		para.setFormId("bos_listf7");
		FormConfig listFormConfig = FormMetadataCache.getListFormConfig(refEntityId);
		para.setCaption(listFormConfig.getCaption().toString());
		para.setMultiSelect(isMulti);
		para.setShowTitle(false);
		para.setHasRight(true);
		para.setShowUsed(false);
		para.setShowApproved(true);

		// The filter flag is set only when the property does not restrict the list to audited
		// data.
		if (!refBillProp.isShowOnlyAudited()) {
			para.setF7ClickByFilter(true);
		}

		// Extra QFilters from the column are applied only when there are any.
		List<QFilter> qfilters = filterColumn.getFilter0(refBillProp);
		if (CollectionUtils.isNotEmpty(qfilters)) {
			para.getListFilterParameter().setQFilters(qfilters);
		}
		if (filterColumn instanceof SchemeFilterColumn
				&& !para.getCustomParams().containsKey("isFromSchemeFilterColumn")) {
			para.getCustomParams().put("isFromSchemeFilterColumn", true);
		}
		if (filterColumn instanceof CommonFilterColumn
				&& !para.getCustomParams().containsKey("isFromCommonFilterColumn")) {
			para.getCustomParams().put("isFromCommonFilterColumn", true);
		}
		// 此处主要实现基础资料F7返填
		if (selectedIds != null && selectedIds.size() > 0) {
			// With a long primary key the ids are parsed, blank ones becoming 0, so ["12", "",
			// "7"] becomes [12, 0, 7]; other key types keep the strings.
			if (refEntityType.getPrimaryKey() instanceof LongProp) {
				List<Object> pkIds = new ArrayList<>(selectedIds.size());
				for (String selectedId : selectedIds) {
					long pkId = StringUtils.isBlank(selectedId) ? 0 : Long.parseLong(selectedId);
					pkIds.add(pkId);
				}
				para.setSelectedRows(pkIds.toArray());
			} else {
				para.setSelectedRows(selectedIds.toArray());
			}
		}

		// 使用窗口回调
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(getKey());
		String refPropKey = filterColumn.getFilterField().getRefPropKey();
		// Layout is entity$clientType$rowIndex$refPropKey$fieldName$$method$RefBill; the empty
		// slot at index 5 keeps the method at index 6, which closeCallBackForRefBill reads.
		closeCallBack.setActionId(
				refEntityId + "$" + clientType + "$" + rowIndex + "$" + refPropKey + "$" + fieldName
						+ "$" + "$" + clientMethodName + "$" + "RefBill");
		para.setCloseCallBack(closeCallBack);
		this.getView().showForm(para);
	}

	private void closeCallBackForRefBill(ClosedCallBackEvent e, String[] actionIds) {
		// Closing without a row collection, for example by cancelling, changes nothing.
		if (!(e.getReturnData() instanceof ListSelectedRowCollection))
			return;
		// 目标控件的状态标识
		int clientType = Integer.parseInt(actionIds[1]);
		int rowIndex = Integer.parseInt(actionIds[2]);
		String refPropKey = actionIds[3];// FilterColumn.getRefPropKey（）
		String fieldName = actionIds[4];
		String clientMethodName = actionIds[6];

		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		List<Object> selectedIds = new ArrayList<>();
		if (rows != null) {
			for (ListSelectedRow listSelectedRow : rows) {
				selectedIds.add(listSelectedRow.getPrimaryKeyValue().toString());
			}

			// 清除数据
			if (rows.isClearFlag()) {
				MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, this.getView(),
						clientType, rowIndex, clientMethodName, new ArrayList<Object>(),
						new ArrayList<Object>());
				return;
			}

			BillEntityType billEntityType = (BillEntityType) EntityMetadataCache
					.getDataEntityType(actionIds[0]);

			// The common filter keeps the chosen field and ids on this control, then sends the
			// whole row collection to the client.
			if ("setCommonF7Value".equals(clientMethodName)) {
				selectedCommomFilterFieldName = fieldName;
				selectedCommomFilterFieldValues = selectedIds;
				MessageProxy.sendRefBillSetValueAction(getKey(), refPropKey, fieldName, billEntityType,
						rows, this.getView(), clientType, rowIndex, clientMethodName);
			} else {
				// 将主键值改为字段值返填
				List<Object> pkValues = new ArrayList<>();
				if (!rows.isEmpty()) {
					for (ListSelectedRow row : rows) {
						pkValues.add(row.getPrimaryKeyValue());
					}
				}
				// Loads the selected records in one batch so that display values can be read from
				// them.
				Map<Object, DynamicObject> mapObjects = getModel()
						.loadReferenceDataBatch(billEntityType, pkValues.toArray(new Object[0]));
				List<String> ids = new ArrayList<>(10);
				for (DynamicObject entry : mapObjects.values()) {
					ids.add(entry.getPkValue().toString());
				}

				IDataEntityProperty property = billEntityType.findProperty(refPropKey);
				// When the reference property is not on the bill, the bill number property gives
				// the display text.
				if (property == null)
					property = billEntityType.getProperty(billEntityType.getBillNo());
				List<Object> values = new ArrayList<>();
				if (property != null) {
					for (DynamicObject entry : mapObjects.values()) {
						Object value = property.getValue(entry);
						// Null values are skipped, so the values list can be shorter than the id
						// list.
						if (value != null)
							values.add(value.toString());
					}
				}
				MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, this.getView(),
						clientType, rowIndex, clientMethodName, ids, values);
			}
		}
	}

	private void initFilterGridViewF7Context() {
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
		this.isCommonSearch = true;
		// Scheme filters reset the columns first and then build default conditions; fast filters
		// restore control filters before the container is set up.
		if ("schemefilter".equals(cachedFilterValues.getOtherFilterValues().getFilterKey())) {
			// 方案筛选，先要重置列，再依据值给默认过滤条件
			initContainer();
			buildDefaultFilter(cachedFilterValues.getEntryEntity());
		} else {
			// 快速过滤，通过控件初始化
			initContextControlFilters();
			initContainer();
		}
	}

	/**
	 * f7选择服务，此接口提供给外部调用（废止，不再使用）
	 *
	 * @param entityId
	 * @param fieldName
	 * @param clientType
	 * @param rowIndex
	 * @param filter
	 */
	@SdkInternal
	@Deprecated
	public void f7Click(String entityId, String fieldName, String compareTypeId, int clientType,
			int rowIndex, List<Object> filter) {
		// Delegates with no state data, so the column's temp-query flag is worked out from null.
		f7Click(this.getView(), entityId, fieldName, compareTypeId, clientType, rowIndex, filter,
				this.getKey());
	}

	public void f7Click(String entityId, String fieldName, String compareTypeId, int clientType,
			int rowIndex, List<Object> filter, Map<String, Object> stateData) {
		f7Click(this.getView(), entityId, fieldName, compareTypeId, clientType, rowIndex, filter,
				this.getKey(), stateData);
	}

	protected void f7Click(IFormView view, String entityId, String fieldName, String compareTypeId,
			int clientType, int rowIndex, List<Object> filter, String controlKey) {
		f7Click(view, entityId, fieldName, compareTypeId, clientType, rowIndex, filter, controlKey,
				null);
	}

	private void f7Click(IFormView view, String entityId, String fieldName, String compareTypeId,
			int clientType, int rowIndex, List<Object> filter, String controlKey,
			Map<String, Object> stateData) {
		List<Map<String, List<Object>>> andFilter = null;
		// The third filter element, when present, holds the and-filter; the first holds the scheme
		// filter.
		if (filter.size() >= 3) {
			andFilter = (List<Map<String, List<Object>>>) filter.get(2);
		}
		// Outside OR mode the and-filter conditions are appended to the caller's scheme filter
		// list itself, which joins them with AND.
		if (!isOrQuery() && andFilter != null && !andFilter.isEmpty() && filter.get(0) != null) {
			List<Map<String, List<Object>>> schemeFilter = (List<Map<String, List<Object>>>) filter
					.get(0);
			schemeFilter.addAll(andFilter);
		}
		cacheAndFilter(andFilter);

		// 取一份过滤条件，以备给基础资料F7用于值回写
		List<Map<String, List<Object>>> filterListMap = this.initF7ClickContext(filter);
		if (andFilter != null && !andFilter.isEmpty()) {
			// 有andFilter时改用其过滤条件
			filterListMap = new ArrayList<>(andFilter);
		}

		this.initControlFilterForTempQuery(filter);

		FilterControlHelper filterControlHelper = createFilterControlHelper();
		FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName,
				SchemeFilterView.class);
		// The temp-query flag from the state data is set on the column before either form is
		// opened.
		if (filterColumn != null) {
			filterColumn.setForTempQuery(isForTempQuery(stateData));
		}
		if (filterColumn != null && filterColumn.getLatestParent() instanceof RefBillProp) {
			String clientMethodName = "setF7Value";
			String refPropKey = null;
			String refEntityId = entityId;
			// Multi-select is the default; a given compare type can switch it off.
			boolean isMulti = true;
			FilterF7Helper filterF7Helper = new FilterF7Helper(refEntityId, fieldName, isMulti,
					refPropKey, clientMethodName);
			setSelectedValues(fieldName, rowIndex, filterListMap, filterF7Helper);

			List<String> selectedIds = new ArrayList<>();
			for (Object selectedId : filterF7Helper.getSelectedIds()) {
				if (selectedId != null && StringUtils.isNotEmpty(selectedId.toString())) {
					selectedIds.add(selectedId.toString());
				}
			}
			// The compare type decides single or multi choice, for example an "in"-style type
			// versus "equals".
			if (StringUtils.isNotBlank(compareTypeId) && filterColumn.getFilterField() != null) {
				CompareType compareType = filterColumn.getFilterField().getCompareType(compareTypeId);
				isMulti = compareType.isMulti();
			}

			// Client type is always -1 here, so the callback writes back by row index only.
			showRefBillF7Form(fieldName, isMulti, true, selectedIds, clientMethodName, -1, rowIndex,
					filterColumn);
		} else {
			FilterF7Helper filterF7Helper = createFilterF7Helper(entityId, fieldName,
					filterControlHelper);
			setSelectedValues(fieldName, rowIndex, filterListMap, filterF7Helper);
			if (StringUtils.isNotBlank(compareTypeId)
					&& filterF7Helper.getFilterColumn().getFilterField() != null) {
				CompareType compareType = filterF7Helper.getFilterColumn().getFilterField()
						.getCompareType(compareTypeId);
				filterF7Helper.setMulti(compareType.isMulti());
			}
			// Client type and row index travel with the F7 helper, so the returned value reaches
			// the right cell.
			filterF7Helper.setClientType(clientType);
			filterF7Helper.setRowIndex(rowIndex);
			filterF7Helper.setBillFormId(this.getBillFormId());
			filterF7Helper.setF7ClickByFilter(true);
			ShowFormHelper.showF7Form(filterF7Helper, view, controlKey);
		}
	}

/*
 * Drives the advanced-query filter container on the server side: it answers client requests for
 * base-data lookups, keyword search on bill-reference fields, text-value editing and saved filter
 * schemes, and routes dialog close callbacks back to the client control. Most entry points first
 * cache the client's scheme filter values, then run initContainer, then build a
 * FilterControlHelper that carries this container, its filter model, context, list cache and
 * registered F7 listeners. Results reach the browser through IClientViewProxy.invokeControlMethod
 * calls on this control's key. Close callbacks depend on the '$'-separated action ids these
 * methods build when they open a dialog.
 */
/*
 * 高级查询过滤容器控件
 */

    /**
     * Needs at least three elements, with index 2 holding a non-empty list of field maps;
     * otherwise the context's control filters are left as they were. The current values are merged
     * with the cached fast-filter values into one ControlFilters on the control context.
     */
    private void initControlFilterForTempQuery(List<Object> filter) {
        if (filter == null || filter.size() <= 2) {
            return;
        }
        if (!(filter.get(2) instanceof List)) {
            return;
        }
        List<Map<String, List<Object>>> currentValues = (List) filter.get(2);
        if (currentValues.isEmpty()) {
            return;
        }
        FilterKeyValueCollections currentFilterValues = new FilterKeyValueCollections(null, currentValues);
        ControlFilters controlFilters = new ControlFilters(getCachedFilterValues().getFastFilterValues(),
                currentFilterValues);
        getContext().setControlFilters(controlFilters);
    }

    /**
     * Only the map whose position equals rowIndex and whose first "FieldName" entry equals
     * fieldName contributes, so at most one row is read. When that row has an "Id" key its ids are
     * used and "Value" is ignored; null or empty-string entries are skipped. For example, Id=[101,
     * "", null] yields selected ids [101]. If nothing is collected the helper is left untouched.
     */
    private void setSelectedValues(String fieldName, int rowIndex,
                                   List<Map<String, List<Object>>> filterListMap, FilterF7Helper filterF7Helper) {
        int i = 0;
        List<Object> filterValues = new ArrayList<>(10);
        boolean isSelectedId = false;
        for (Map<String, List<Object>> filterMap : filterListMap) {
            if (i == rowIndex && fieldName
                    .equals(filterMap.get("FieldName").get(0))) {
                if (filterMap.containsKey("Id")) {
                    isSelectedId = true;
                    for (Object object : filterMap.get("Id")) {
                        if (object != null && StringUtils.isNotEmpty(object.toString())) {
                            filterValues.add(object);
                        }
                    }
                } else {
                    for (Object object : filterMap.get("Value")) {
                        if (object != null && StringUtils.isNotEmpty(object.toString())) {
                            filterValues.add(object);
                        }
                    }
                }
            }
            i++;
        }
        if (!filterValues.isEmpty()) {
            if (isSelectedId) {
                filterF7Helper.setSelectedIds(filterValues.toArray(new Object[0]));
            } else {
                filterF7Helper
                        .setSelectedRowCondition(new SelectedRowCondition(filterValues, filterF7Helper.getRefPropKey()));
            }
        }
    }

    /**
     * Registers the scheme-view dependent field map before looking up the column, so depend
     * filters from the base-data listeners attach only to entity fields of a SchemeFilterColumn;
     * the returned helper tells the client to call "setF7Value".
     */
    private FilterF7Helper createFilterF7Helper(String entityId, String fieldName, FilterControlHelper filterControlHelper) {
        filterControlHelper.setDependFieldMap(SchemeFilterView.class);
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, SchemeFilterView.class);
        if ((filterColumn instanceof SchemeFilterColumn) && filterColumn.isEntityField()) {
            ((SchemeFilterColumn) filterColumn).addDependFilter(invokeBaseDataColumnDependFieldSetListeners());
        }
        return filterControlHelper.createF7FormShowParameter(fieldName, "setF7Value", filterColumn, entityId);
    }

    private FilterControlHelper createFilterControlHelper() {
        return createFilterControlHelper(getFilterModel(), getContext());
    }

    @NotNull
    private FilterControlHelper createFilterControlHelper(IFilterModel filterModel, ControlContext context) {
        FilterControlHelper filterControlHelper = new FilterControlHelper(this, filterModel,this.getEntityType(), context, getListCache());
        filterControlHelper.setBeforeF7SelectListeners(beforeF7SelectListeners);
        return filterControlHelper;
    }

    /**
     * 缓存方案过滤值，初始化容器并保存页面缓存
     */
    private List<Map<String, List<Object>>> initF7ClickContext(List<Object> filter) {
        // Filter values must be cached before initContainer runs, and the page cache is saved
        // afterwards so the initialised state persists for later requests.
        List<Map<String, List<Object>>> filterListMap = cacheSchemeFilters(filter);
        initContainer();
        savePageCache();
        return filterListMap;
    }

    /**
     * Expects filter index 0 to be the client's row list. When index 1 is present and non-null,
     * its string is passed to buildSchemeFilterValues as the third argument together with a fresh
     * list made from the cached fast-filter values. The row list is returned as received.
     */
    private List<Map<String, List<Object>>> cacheSchemeFilters(List<Object> filter) {
        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        List<Map<String, List<Object>>> filterListMap = (List<Map<String, List<Object>>>) filter.get(0);
        List<Map<String, List<Object>>> fastFilterValues = cachedFilterValues.getFastFilterValues()
                .createFilterValuesList();
        if (filter.size() > 1 && filter.get(1) != null) {
            buildSchemeFilterValues(fastFilterValues, filterListMap, filter.get(1).toString());
        }
        return filterListMap;
    }

    @SdkInternal
    public void getBaseDataItems(String fieldName, String searchKey) {
        // A null filter list routes this call into the common-search path of sendLookUpValues, and
        // the column is resolved against FilterGridView.
        sendLookUpValues(this.getView(), null, fieldName, searchKey, FilterGridView.class, null, this.getKey());
    }

    public void getSchemeBaseDataItems(IFormView view, String entityId, String fieldName, String searchKey,
                                       List<Object> filters, String controlKey) {
        sendLookUpValues(view, entityId, fieldName, searchKey, SchemeFilterView.class, filters, controlKey);
    }

    @Deprecated
    public void getSchemeBaseDataItems(String entityId, String fieldName, String searchKey,
                                       List<Object> filters) {
        sendLookUpValues(this.getView(), entityId, fieldName, searchKey, SchemeFilterView.class, filters, this.getKey());
    }

    public void getSchemeBaseDataItems(String entityId, String fieldName, String searchKey,
                                       List<Object> filters, Map<String, Object> stateData) {
        sendLookUpValues(this.getView(), entityId, fieldName, searchKey, SchemeFilterView.class, filters, this.getKey(), stateData);
    }

    /**
     * Passes null stateData, so the temp-query check in the full overload is false for these
     * callers.
     */
    private void sendLookUpValues(IFormView view, String entityId, String fieldName, String searchKey,
                                  Class<?> cls, List<Object> filters, String controlKey) {
        sendLookUpValues(view, entityId, fieldName, searchKey, cls, filters, controlKey, null);
    }

    /**
     * @param view        目标view
     * @param entityId    实体id
     * @param fieldName   字段名
     * @param searchKey   查询关键字
     * @param cls         列类型
     * @param filters     前端传递的筛选值
     * @param controlKey  控件key
     * @param stateData   用于传递额外信息
     */
    private void sendLookUpValues(IFormView view, String entityId, String fieldName, String searchKey,
                                  Class<?> cls, List<Object> filters, String controlKey, Map<String, Object> stateData) {
        // A null filter list marks the request as coming from common search; otherwise the scheme
        // filters are cached before initContainer and the temp-query control filters are applied
        // after it.
        if (filters != null) {
            cacheSchemeFilters(filters);
        } else {
            isCommonSearch = true;
        }
        initContainer();
        initControlFilterForTempQuery(filters);
        FilterControlHelper filterControlHelper = createFilterControlHelper();
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, cls);
        // Bill-reference columns skip the F7 helper entirely and push their rows directly through
        // setLookUpListValueForRefBill.
        if (filterColumn.getLatestParent() instanceof RefBillProp) {
            setLookUpListValueForRefBill(fieldName, searchKey, filterColumn);
        } else {
            // Depend-field wiring and the temp-query flag apply only to scheme-view entity fields;
            // grid-view lookups get neither.
            if (cls == SchemeFilterView.class) {
                filterControlHelper.setDependFieldMap(SchemeFilterView.class);
                if (filterColumn instanceof SchemeFilterColumn && filterColumn.isEntityField()) {
                    filterColumn.setForTempQuery(isForTempQuery(stateData));
                    ((SchemeFilterColumn) filterColumn).addDependFilter(invokeBaseDataColumnDependFieldSetListeners());
                }
            }
            FilterF7Helper filterF7Helper = filterControlHelper.createF7FormShowParameter(fieldName,
                    "setLookUpListValue", filterColumn, "");
            filterF7Helper.setBillFormId(getBillFormId());
            filterF7Helper.setSearchKey(searchKey);
            filterF7Helper.setControlKey(controlKey);
            if (StringUtils.isNotBlank(entityId)) {
                filterF7Helper.setRefEntityId(entityId);
            }
            // Rows are fetched through the column's own queryBaseDataCollections, so the column's
            // filters and dependencies shape the lookup result.
            ShowFormHelper.sendLookupData(filterF7Helper, view,  q -> filterColumn.queryBaseDataCollections(q));
        }
    }

    /**
     * 判断是否来自二次筛选的临时查询
     */
    private boolean isForTempQuery(Map<String, Object> stateData) {
        // Returns true only when stateData holds the String "secondFilter" under "moduleKey"; a
        // missing map, a missing key or a non-String value gives false.
        if (stateData == null) {
            return false;
        }
        Object o = stateData.get("moduleKey");
        if (!(o instanceof String)){
            return false;
        }
        return "secondFilter".equals(o);
    }

    /**
     * 单据引用关键字搜索
     *
     * @param fieldName
     * @param searchKey
     * @param filterColumn
     */
    private void setLookUpListValueForRefBill(String fieldName, String searchKey, FilterColumn filterColumn) {
        // An empty keyword returns without sending anything to the client, so the client list is
        // not refreshed.
        if (StringUtils.isEmpty(searchKey)) {
            return;
        }
        RefBillProp refBillProp = (RefBillProp) filterColumn.getLatestParent();
        RefEntityType refEntityType = (RefEntityType) refBillProp.getComplexType();
        String billEntityId = refBillProp.getBillEntityId();
        // Three filter sources are ANDed: a keyword match on the bill-number field, the column's
        // configured filter, and the current page conditions. Each is added only when non-null or
        // non-empty.
        List<QFilter> listFilters = new ArrayList<>();
        // 关键字数据匹配
        List<String> searchFields = new ArrayList<>();
        searchFields.add(refEntityType.getBillNo());
        QFilter searchFilter = BaseDataSearchHelper.getSearchFilter(searchKey, searchFields,
                refBillProp.getBillEntityId());
        if (searchFilter != null) {
            listFilters.add(searchFilter);
        }
        // 字段配置
        List<QFilter> qfilters = filterColumn.getFilter0(refBillProp);
        if (CollectionUtils.isNotEmpty(qfilters)) {
            listFilters.addAll(qfilters);
        }
        // 页面查询条件
        List<QFilter> dataQFilter = filterColumn.getFilterByRefBillField(refBillProp);
        if (CollectionUtils.isNotEmpty(dataQFilter)) {
            listFilters.addAll(dataQFilter);
        }
        ORM orm = ORM.create();
        // 获取单据单页数据
        try (DataSet ds = orm.queryDataSet("kd.bos.filter.CommonFilterColumn." + billEntityId,
                billEntityId,refEntityType.getPrimaryKey().getName() + "," + refEntityType.getBillNo(),
                listFilters.toArray(new QFilter[0]), null, 20)) {
            DynamicObjectCollection dynamicObjectCollection =
                    orm.toPlainDynamicObjectCollection(ds);
            Map<String, Object> data2Client = new HashMap<>();
            List<ShowColumn> showColumns = new ArrayList<>();
            // Three columns are declared, but each row carries only two cells (primary key, bill
            // number); the visible bill-number column is 250 wide and uses the filter column's
            // caption.
            ShowColumn idCol = new ShowColumn();
            idCol.setId(refEntityType.getPrimaryKey().getName());
            idCol.setCaption(refEntityType.getPrimaryKey().getName());
            idCol.setVisible(false);
            showColumns.add(idCol);
            ShowColumn billNoColumn = new ShowColumn();
            billNoColumn.setId(refEntityType.getBillNo());
            billNoColumn.setCaption(filterColumn.getCaption().toString());
            billNoColumn.setWidth(250.0F);
            billNoColumn.setVisible(true);
            showColumns.add(billNoColumn);
            ShowColumn hiddenBillNoColumn = new ShowColumn();
            hiddenBillNoColumn.setId(refEntityType.getBillNo());
            hiddenBillNoColumn.setCaption(filterColumn.getCaption().toString());
            hiddenBillNoColumn.setVisible(false);
            showColumns.add(hiddenBillNoColumn);
            data2Client.put("columns", showColumns);
            List<Object> data = new ArrayList<>();
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                List<Object> rowData = new ArrayList<>();
                String pkId = dynamicObject.getString(refEntityType.getPrimaryKey().getName());
                rowData.add(pkId);
                String billNo = dynamicObject.getString(refEntityType.getBillNo());
                rowData.add(billNo);
                data.add(rowData);
            }
            data2Client.put("data", data);
            // With the query capped at 20, "next" is true exactly when 20 rows came back, which
            // signals a possible further page; 19 rows gives false.
            data2Client.put("next",
                    !dynamicObjectCollection.isEmpty() && dynamicObjectCollection.size() >= 20);
            data2Client.put("k", fieldName);
            data2Client.put("size", 20);
            // "aliasindex" 1 is sent only for scheme-view columns; grid-view columns omit it.
            if (filterColumn instanceof SchemeFilterColumn) {
                data2Client.put("aliasindex", 1);
            }
            getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(),
                    "setLookUpListValue", new Object[] {data2Client });
        }
    }

    @SdkInternal
    public void fieldValueClick(String entityId, String fieldName, String compareTypeId, int clientType,
                                int rowIndex, List<Map<String, List<Object>>> filter) {
        // The modal opened is always "bos_multitext"; the flex-property branch below sets the same
        // id.
        String showEntityId = "bos_multitext";
        initContainer();
        FilterColumn filterColumn = createFilterControlHelper().getFilterColumn(fieldName, SchemeFilterView.class);
        // An unknown field throws KDBizException with a formatted message naming the field and a
        // fixed error code, rather than returning quietly.
        if (filterColumn == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, getEntityType().getName(), String.format(
                    ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core"), fieldName,
                    "FIELDNOTEXISTS000007"));
        }
        // Only plain text columns and text-typed flex-property columns open the editor; for other
        // control types the call ends with no client response.
        if ("text".equals(filterColumn.getFilterControlType()) || ((filterColumn instanceof FlexPropSchemeFilterColumn)
                && "text".equals(filterColumn.getType()))) {
            if ((filterColumn instanceof FlexPropSchemeFilterColumn) && "text".equals(filterColumn.getType())) {
                showEntityId = "bos_multitext";
            }
            Object value = getValueByFieldName(fieldName, filter, rowIndex);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(showEntityId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("params", value);
            showParameter.setCaption(filterColumn.getCaption().toString());
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(getKey());
            // Encodes the routing data for closedCallBack, e.g. clientType 1, rowIndex 3,
            // fieldName "name" gives "text$1$3$name", split by closeCallBackForText into indexes 1
            // to 3.
            closeCallBack.setActionId("text$" + clientType + "$" + rowIndex + "$" + fieldName);
            showParameter.setCloseCallBack(closeCallBack);
            this.view.showForm(showParameter);
        }
    }

    /**
     * 子类可重写初始化方法，部分场景可以不执行初始化操作
     */
    protected void initContainer() {
        // Runs before most entry points build a FilterControlHelper, so an override that skips
        // steps also changes what those helpers see.
        setMetadata();
        initFilterGridView();
        pluginInit();
    }

    /**
     * Returns the row's "Value" list only when the row at rowindex names fieldName; otherwise, or
     * when the row list is null, the empty string is passed to the editor as its initial value.
     */
    private Object getValueByFieldName(String fieldName, List<Map<String, List<Object>>> filter, int rowindex) {
        Object value = "";
        List<Map<String, List<Object>>> filterRows = (List) filter.get(0);
        if (filterRows != null) {
            Map<String, List<Object>> row = filterRows.get(rowindex);
            if (row.get("FieldName").get(0).equals(fieldName)) {
                value = row.get("Value");
            }
        }
        return value;
    }

    @SdkInternal
    public void closedCallBack(ClosedCallBackEvent e) {
        // Action ids are '$'-separated; the first token selects the branch. "shareScheme" carries
        // the scheme id at 1 and an optional bill form id at 2. "text" ids come from
        // fieldValueClick. Ids with "RefBill" at index 7 go to the bill-reference handler, and all
        // others go to the base-data handler.
        String[] actionIds = e.getActionId().split("\\$");
        if ("shareScheme".equals(actionIds[0])) {
            if (actionIds.length > 2) {
                // A bill form id in the action id resets the form before loading, so the scheme is
                // resolved against that form's metadata.
                setBillFormId(actionIds[2]);
                initContainer();
            }
            FilterScheme filterScheme = getFilterModel().getScheme(actionIds[1]);
            FilterSchemeUIProxy.checkFilterSchemeNull(filterScheme);
            clientViewProxy.invokeControlMethod(this.getKey(), "updateScheme", 
                    new Object[] { FilterSchemeService.createSchemeMap(filterScheme, false, SchemeCodeType.BASE64) });
        } else if ("text".equals(actionIds[0])) {
            closeCallBackForText(e, actionIds);
        } else if (actionIds.length > 7 && "RefBill".equalsIgnoreCase(actionIds[7])) {
            closeCallBackForRefBill(e, actionIds);
        } else {
            FilterControlHelper filterControlHelper = createFilterControlHelper();
            // Base-data action ids carry the client method at index 6, as ShowFormHelper builds
            // them.
            String clientMethodName = actionIds[6];
            filterControlHelper.closeCallBackForBaseData(e, actionIds);
            if ("setCommonF7Value".equals(clientMethodName)) {
                // For common-search F7 returns the helper's selected field and values are kept on
                // this container, since the helper is rebuilt on every call.
                selectedCommomFilterFieldName = filterControlHelper.getSelectedCommomFilterFieldName();
                selectedCommomFilterFieldValues = filterControlHelper.getSelectedCommomFilterFieldValues();
            }     
        }
    }

    private void closeCallBackForText(ClosedCallBackEvent e, String[] actionIds) {
        Object value = e.getReturnData();
        // Throws NumberFormatException if the encoded clientType or rowIndex is not numeric.
        int clientType = Integer.parseInt(actionIds[1]);
        int rowIndex = Integer.parseInt(actionIds[2]);
        String fieldName = actionIds[3];
        IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> clientMeta = new HashMap<>();
        clientMeta.put("fieldName", fieldName);
        clientMeta.put("clientType", clientType);
        clientMeta.put("rowIndex", rowIndex);
        value = convertMultiValueToArray(value);
        clientMeta.put("value", value);
        viewProxy.invokeControlMethod(key, "setF7Value", new Object[] { clientMeta });
    }
    
    /**
     * Null or blank input becomes an empty string. Otherwise commas and line breaks both act as
     * separators, so "a,b\nc" gives ["a","b","c"] and "a,,b" keeps an empty middle entry.
     */
    private Object convertMultiValueToArray(Object value) {
        if(value == null || "".equals(value.toString().trim()))
            return "";
        String s = value.toString().trim();
        s = s.replaceAll(",", "\n");
        return s.split("\n");
    }

    private void fireFilterSearchClickByCache(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
                                              Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction) {
        // Selection is cleared and metadata set before the search so the cached filter values
        // apply to fresh state; the last argument to filterSearchClick is always null here.
        clearSelection();
        setMetadata();
        filterSearchClick(filterValues, entryEntity, filterColumnFilterFunction, null);
    }

    /**
     * Returns an empty map when no default scheme is found. Otherwise the other schemes lose their
     * default flag. When there are at most two fixed entry entities, or the scheme's entry entity
     * is not among them, the first entry entity replaces it on both the context and the scheme
     * before its base64 rows are expanded.
     */
    private Map<String, List<Map<String, List<Object>>>> loadSchemeList(List<FilterScheme> filterSchemes, List<EntryEntityDto> fixedEntryEntityDtos, String firstEntryEntity) {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        FilterScheme defaultScheme = FilterSchemeService.getDefaultScheme(filterSchemes,schemeId);
        if (defaultScheme != null) {
            FilterSchemeService.initFilterSchemesToDefaultToFalseById(filterSchemes, defaultScheme);
            if (fixedEntryEntityDtos.size() <= 2 || !fixedEntryEntityDtos.contains(new EntryEntityDto(defaultScheme.getEntryEntity()))) {
                getContext().setEntryEntity(firstEntryEntity);
                defaultScheme.setEntryEntity(firstEntryEntity);
            }
            filterValues = buildSchemeFilterValues(null,
                    (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(defaultScheme.getScheme()), defaultScheme.getEntryEntity());
            // Run after the filter values are built so setSchemeId receives the scheme with any
            // entry-entity change already applied.
            setSchemeId(defaultScheme);
        }
        return filterValues;
    }

    @Deprecated
    @SdkInternal
    public void clearFast() {
        clientViewProxy.invokeControlMethod(getKey(), "clearFast", new Object[0]);
    }

    private String getFormId() {
        // Falls back to the entity id when no bill form id is set.
        return getBillFormId() == null ? getEntityId() : getBillFormId();
    }

    @SdkInternal
    public void loadScheme(String schemeId) {
        // The client receives the id together with the decoded rows under "schemeId" and "scheme",
        // so it can refresh without another request.
        List<Map<String, List<Object>>> schemeRows = getSchemeRows(schemeId);
        Map<String, Object> schemeMap = new HashMap<>(2);
        schemeMap.put("schemeId", schemeId);
        schemeMap.put("scheme", schemeRows);
        clientViewProxy.invokeControlMethod(getKey(), "loadScheme", new Object[]{ schemeMap });
    }

    protected List<Map<String, List<Object>>> getSchemeRows(String schemeId) {
        // Throws through checkFilterSchemeNull when the id loads nothing. The scheme is serialised
        // to JSON and read back as a Map to get its "scheme" property, a base64 string that
        // decodes to the row list.
        FilterScheme filterScheme = getFilterModel().load(schemeId);
        FilterSchemeUIProxy.checkFilterSchemeNull(filterScheme);
        Map<String, Object> scheme = (Map<String, Object>) SerializationUtils
                .fromJsonString(SerializationUtils.toJsonString(filterScheme), Map.class);
        List<Map<String, List<Object>>> schemeRows = (List<Map<String, List<Object>>>) SerializationUtils
                .deSerializeFromBase64(scheme.get("scheme").toString());
        return schemeRows;
    }

    protected void setDefaultScheme(IFormView view, String schemeId, boolean isDefault) {
        // Both overloads defer to setDefaultSchemeInner; this one lets callers target a view other
        // than this control's own.
        setDefaultSchemeInner(view, schemeId, isDefault);
    }

    @SdkInternal
    public void setDefaultScheme(String schemeId, boolean isDefault) {
        setDefaultSchemeInner(this.getView(), schemeId, isDefault);
    }

/*
 * Manages the filter schemes of a list or lookup (F7) form: saving, deleting, sharing and marking
 * them as default, each time by building a FilterSchemeUIProxy from this control's filter model,
 * form ids, field compare types and lookup/all-scheme flags, then handing the work to it. Saving
 * rebuilds the metadata and the filter grid, parses the submitted rows through a
 * FilterControlHelper, runs the registered SchemeValidateListeners, and on success carries column
 * and sort settings over to the saved scheme. Natural-language search turns free text into filter
 * beans with field values and pushes them to the client control. postBack writes client state
 * (scheme id, archive key, trigger-search flag) into the context and the page cache.
 */


    /**
     * 设置默认过滤方案的内部方法。
     *
     * @param view     表单视图
     * @param schemeId 过滤方案的ID
     * @param isDefault 是否设置为默认方案
     */
    private void setDefaultSchemeInner(IFormView view, String schemeId, boolean isDefault) {
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view);
        SchemeQuery schemeQuery = new SchemeQuery();
        // The scheme is loaded only to check that it still exists, so an unknown id throws before
        // any default flag is written.
        FilterScheme filterScheme = schemeQuery.getScheme(schemeId);
        checkFilterSchemeNull(filterScheme);
        // Lookup forms keep their default in the F7 store; both branches also write the same flag
        // to the shared-scheme default.
        if (isLookUp()) {
            filterSchemeUIProxy.setF7DefaultScheme(schemeId, isDefault);
            filterSchemeUIProxy.setDefaultSchemeForShared(isDefault, schemeId);
        } else {
            filterSchemeUIProxy.setDefaultScheme(schemeId, isDefault);
            filterSchemeUIProxy.setDefaultSchemeForShared(isDefault, schemeId);
        }
    }

    private void checkFilterSchemeNull(FilterScheme fScheme) {
        if (fScheme == null) {
            throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19",
                    "bos-form-core", new Object[0]));
        }
    }

    private FilterSchemeUIProxy createFilterSchemeUIProxy(IFormView view) {
        return createFilterSchemeUIProxy(view, getKey());
    }

    /**
     * Public entry points pass this control's key as the callback key, while the protected share
     * variants pass an empty key together with a plugin.
     */
    private FilterSchemeUIProxy createFilterSchemeUIProxy(IFormView view, String callbackControlKey) {
        FilterSchemeUIProxy filterSchemeUIProxy = new FilterSchemeUIProxy(view, getFilterModel(), getFormId(), callbackControlKey,
                getFieldCompareTypeMap(), getBillFormId());
        filterSchemeUIProxy.setLookUp(isLookUp());
        filterSchemeUIProxy.setAllSchemeMode(isAllSchemeMode());
        return filterSchemeUIProxy;
    }
    private boolean isSaveScheme;


    protected void setKeepSchemeId(boolean keepSchemeId) {
        this.isKeepSchemeId = keepSchemeId;
    }

    protected boolean saveScheme(IFormView view, Map<String, Object> filterSchemeMap, boolean isRename) {
        return saveSchemeInner(view, filterSchemeMap, isRename);
    }

    @SdkInternal
    public void saveScheme(Map<String, Object> filterSchemeMap) {
        // The "save" entry doubles as the rename flag; a missing or non-Boolean value means false.
        Object save = filterSchemeMap.get("save");
        boolean isRename = false;
        if (save instanceof Boolean) {
            isRename = (Boolean) save;
        }
        saveSchemeInner(getView(), filterSchemeMap, isRename);
    }

    private boolean saveSchemeInner(IFormView formView, Map<String, Object> filterSchemeMap, boolean isRename) {
        // Set before anything else, so a postBack that arrives during or after the save keeps the
        // scheme chosen here.
        isKeepSchemeId = true;
        isSaveScheme = true;
        // Metadata and the filter grid must be set up before createFilterModel and the helper can
        // resolve the submitted fields.
        this.setMetadata();
        this.initFilterGridView();

        // Each row maps a key to its list of values; the cast is unchecked, so a map with another
        // shape fails only when it is read.
        List<Map<String, List<Object>>> schemeRows = (List<Map<String, List<Object>>>) filterSchemeMap.get("scheme");
        FilterControlHelper filterControlHelper = createFilterControlHelper(initFilterModel(createFilterModel()),
                new ControlContext(new FilterControlContext()));
        filterControlHelper.buildSchemeFilter(null, schemeRows);

        // When checkInputEmpty reports true the save ends with false and no proxy is created, so
        // nothing is stored.
        if (checkInputEmpty(filterControlHelper)) {
            return false;
        }

        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(formView);
        filterSchemeUIProxy.setRename(isRename);
        // Writes the lookup flag into the caller's own map so that the proxy's save can tell an F7
        // scheme from a list scheme.
        filterSchemeMap.put("f7", isLookUp());
        // The first callback runs after a successful save and receives the saved result t; the
        // second is the validation step run on the scheme data f.
        return filterSchemeUIProxy.saveSchemeWithVerify(filterSchemeMap, t -> {
            this.setSchemeId(t.getFilterScheme());
            // 如果是复制方案, 应复制方案对应的列设置
            String copySchemeId = (String) filterSchemeMap.get("copyId");
            String listColumnsPageId = getListCache().getListColumnSettingPageId();
            boolean columnsSaved = false;
            // If a column-setting page is open and one of its plugins implements
            // IListColumnsSetting, its current columns are saved under the new scheme id.
            if (listColumnsPageId != null) {
                IFormView listColumnsView = this.getView().getView(listColumnsPageId);
                if (listColumnsView != null) {
                    IListColumnsSetting listColumnsSetting = getListColumnsSetting(listColumnsView);
                    if (listColumnsSetting != null) {
                        listColumnsSetting.saveListColumnsSetting(t.getSchemeId());
                        columnsSaved = true;
                    }
                }
            }
            // Otherwise, for a copy, the stored columns are copied by key; copying scheme A to new
            // scheme B copies the setting under A's key to B's key.
            if (!columnsSaved && copySchemeId != null) {
                filterSchemeUIProxy.copySetting(copySchemeId, getListColumnSettingKey(copySchemeId), getListColumnSettingKey(t.getFilterScheme().getId()));
            }

            // 如果是复制方案, 应复制方案对应的列表排序
            String listSortPageId = getListCache().getListSortSettingPageId();
            // Same rule for sorting: an open sort page is saved directly, otherwise a copy moves
            // the setting from A's key plus "_sort" to B's key plus "_sort".
            boolean sortSaved = false;
            if (listSortPageId != null) {
                IFormView listSortView = this.getView().getView(listSortPageId);
                if (listSortView != null) {
                    IListSortSetting listSortSetting = getListSortSetting(listSortView);
                    if (listSortSetting != null) {
                        listSortSetting.saveSortSetting(t.getSchemeId());
                        sortSaved = true;
                    }
                }
            }
            if (!sortSaved && copySchemeId != null) {
                filterSchemeUIProxy.copySetting(copySchemeId, getListColumnSettingKey(copySchemeId) + "_sort",  getListColumnSettingKey(t.getFilterScheme().getId()) + "_sort");
            }
        }, f -> {
            // Tags with the scheme data before and after each listener are written only when the
            // span is realtime; try-with-resources closes the span on every path.
            try (EntityTraceSpan span = EntityTracer.create("list", "FilterContainer.saveScheme")) {
                for (SchemeValidateListener schemeValidateListener : schemeValidateListeners) {
                    if (span.isRealtime()) {
                        span.addLocaleTag("FilterSchemeDto::before", f);
                    }
                    // A rejection returns false at once, so later listeners never run; with no
                    // listeners registered the scheme always passes.
                    if (!schemeValidateListener.validate(f)) {
                        this.isSchemeValidate = false;
                        return false;
                    }
                    if (span.isRealtime()) {
                        span.addLocaleTag("FilterSchemeDto::after", f);
                    }
                }
            } catch (Exception e) {
                // Any exception from a listener marks the scheme as invalid and is then rethrown
                // to the caller of the save.
                this.isSchemeValidate = false;
                throw e;
            }
            return true;
        });
    }

    /**
     * The first plugin that implements the interface wins; null means none was found, and the
     * caller then falls back to copying the stored setting.
     */
    private IListColumnsSetting getListColumnsSetting(IFormView editForm) {
        FormViewPluginProxy pluginProxy = editForm.getService(FormViewPluginProxy.class);
        IListColumnsSetting listColumnsSetting = null;
        for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
            if (plugin instanceof IListColumnsSetting) {
                listColumnsSetting = (IListColumnsSetting) plugin;
                break;
            }
        }
        return listColumnsSetting;
    }

    private IListSortSetting getListSortSetting(IFormView editForm) {
        FormViewPluginProxy pluginProxy = editForm.getService(FormViewPluginProxy.class);
        IListSortSetting listSortSetting = null;
        for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
            if (plugin instanceof IListSortSetting) {
                listSortSetting = (IListSortSetting) plugin;
                break;
            }
        }
        return listSortSetting;
    }

    protected void deleteScheme(IFormView view, String schemeId) {
        deleteSchemeInner(view, schemeId);
    }

    @SdkInternal
    public void deleteScheme(String schemeId) {
        deleteSchemeInner(getView(), schemeId);
    }

    private void deleteSchemeInner(IFormView view, String schemeId) {
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view);
        if (filterSchemeUIProxy.deleteSchemeR(schemeId)) {
            // The cached scheme id is cleared only when deleteSchemeR reports success.
            getListCache().setSchemeId("");
        }
    }

    protected void shareScheme(IFormView view, String schemeId, IFormPlugin plugin) {
        shareSchemeInner(view, schemeId, "", plugin);
    }

    @SdkInternal
    public void shareScheme(String schemeId) {
        shareSchemeInner(getView(), schemeId, getKey(), null);
    }

    private void shareSchemeInner(IFormView view, String schemeId, String callbackControlKey, IFormPlugin plugin) {
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view, callbackControlKey);
        filterSchemeUIProxy.setPlugin(plugin);
        // Lookup forms share through the F7 path of the proxy, others through the list path.
        if(isLookUp()){
            filterSchemeUIProxy.shareF7Scheme(schemeId);
        } else {
            filterSchemeUIProxy.shareScheme(schemeId);
        }
    }

    protected boolean updateShareScheme(IFormView view, String schemeId, IFormPlugin plugin){
        return updateShareSchemeInner(view, schemeId, "", plugin);
    }

    @SdkInternal
    public void updateShareScheme(String schemeId){
        updateShareSchemeInner(getView(), schemeId, getKey(), null);
    }

    /**
     * Returns the proxy's verification result; the public variant discards it.
     */
    private boolean updateShareSchemeInner(IFormView view, String schemeId, String callbackControlKey, IFormPlugin plugin){
        FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy(view, callbackControlKey);
        filterSchemeUIProxy.setPlugin(plugin);
        if(isLookUp()){
            return filterSchemeUIProxy.updateF7ShareSchemeWithVerify(schemeId);
        } else {
            return filterSchemeUIProxy.updateShareSchemeWithVerify(schemeId);
        }
    }

    @ScriptDeprecated
    public void aiSearch(String searchContent, List<Map<String, List<Object>>> filter, String entryEntity,
                         List<Map<String, List<Object>>> andFilter, String searchType) {
        // Metadata, the filter grid and plugins are rebuilt first, as in nlpSearch, so the search
        // can resolve fields.
        this.setMetadata();
        this.initFilterGridView();
        this.pluginInit();
        DevAssistantService devAssistantService = ServiceFactory.getService(DevAssistantService.class);

        // "common" runs the common search; any other type, null included, runs the scheme search
        // with andFilter; both get an empty first list.
        if ("common".equals(searchType)) {
            commonSearch(new ArrayList<>(0), filter, entryEntity);
        } else {
            schemeSearch(new ArrayList(0), filter, entryEntity, andFilter);
        }
    }

    @SdkInternal
    public void nlpSearch(String searchContent) {
        this.setMetadata();
        this.initFilterGridView();
        this.pluginInit();

        String url = null;
        Map<String, Object> params = new HashMap<>();
        String result = null;
        try {
            // The search text is analysed into a JSON result, which is parsed into the response;
            // an errcode of 0 marks success.
            result = ViewCommonUtil.analysisSearch2Sql(getBillFormId(), searchContent);

            NlpAnalysisHttpResponse analysisHttpResponse = SerializationUtils.fromJsonString(result, NlpAnalysisHttpResponse.class);

            List<NlpAnalysisHttpResponse.DataBean.FilterBean> filterResultBeanList = null;
            if (Objects.nonNull(analysisHttpResponse) && analysisHttpResponse.getErrcode() == 0) {
                Map<String, FilterColumn> columnsByFieldName = getSchemeColumnsByFieldName();
                Map<String, CompareType> customCompareTypes = getAllCustomCompareTypes();
                filterResultBeanList = analysisHttpResponse.getData().getFilter();
                // Rewrites each bean's value list: non-empty words are converted through the
                // column of the bean's field; with no usable word and a cp of "$", the bean's id
                // becomes its cp and is kept as the only value when it names a known custom
                // compare type; otherwise the list ends up empty.
                for (NlpAnalysisHttpResponse.DataBean.FilterBean filterBean : filterResultBeanList) {
                    List<String> valueList = new ArrayList<>(10);
                    List<String> wordList = filterBean.getValue();
                    // Only the first word is tested, so an empty first entry drops the whole word
                    // list.
                    if (!wordList.isEmpty() && StringUtils.isNotEmpty(wordList.get(0))) {
                        wordList.forEach(word -> {
                            String convertValue = convertDescToCompare(word, columnsByFieldName.get(filterBean.getField()));
                            valueList.add(convertValue);
                        });
                    } else if ("$".equalsIgnoreCase(filterBean.getCp())) {
                        String id = filterBean.getId();
                        filterBean.setCp(id);
                        CompareType type = customCompareTypes.get(id);
                        if (type != null) {
                            valueList.add(id);
                        }
                    }
                    filterBean.setValue(valueList);
                }
                analysisHttpResponse.getData().setSearchContent(searchContent);
                // The return stops the fall-through to the empty reply below; the client receives
                // the rewritten data together with the original text.
                clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", new Object[]{analysisHttpResponse.getData()});
                return;
            } else {
                log.info(String.format("NLP word segmentation is abnormal,request url:%1$s, searchContent:%2$s, result:%3$s", url, searchContent, result));
            }
        } catch (Exception e) {
            //记录错误入参与返回结果
            log.warn(fillAppid(String.format("NLP分词异常: 请求URL: %1$s, params:%2$s, result:%3$s", url, SerializationUtils.toJsonString(params), result)), e);
        }
        // Reached when the response is null, its errcode is not 0, or any step threw; the client
        // gets an empty string instead of data.
        clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", new Object[]{""});
    }


    private String convertDescToCompare(String word, FilterColumn filterColumn) {
        // A null word or an unknown field leaves the word unchanged.
        if (word == null || filterColumn == null) {
            return word;
        }
        String[] result = new String[1];
        List<ComboItem> comboItems = ((SchemeFilterColumn) filterColumn).getComboItems();
        String type = filterColumn.getType();
        // Combo fields match the caption in the current locale and return the item's value; with
        // caption "Open" and value "1", the word "Open" becomes "1". A later match overwrites an
        // earlier one, and no match yields null.
        if (comboItems != null && comboItems.size() > 0) {
            comboItems.forEach(comboItem -> {
                if (comboItem.getCaption().getLocaleValue().equals(word)) {
                    result[0] = comboItem.getValue();
                }
            });
        } else if (!"date".equalsIgnoreCase(type) && !"time".equalsIgnoreCase(type) && !"dateTime".equalsIgnoreCase(type)) {
            result[0] = word;
        } else {
            // Date-like words are parsed by KDDateUtils and re-rendered with sdf, so every date
            // value reaches the client in one pattern.
            result[0] = sdf.format(KDDateUtils.parseDate(word));
        }
        return result[0];
    }

    private Map<String, FilterColumn> getSchemeColumnsByFieldName() {
        Map<String, FilterColumn> result = new HashMap<>();
        try {
            //SchemeFilterView 用作过滤方案显示的控件
            SchemeFilterView filterView = (SchemeFilterView) this.getItems().get(2);
            // Keyed by field name; when two columns share a name, the first one is kept.
            result = filterView.getFilterColumns().stream().collect(Collectors.toMap(FilterColumn::getFieldName, value -> value, (filterColumn, filterColumn2) -> filterColumn));
        } catch (Exception e) {
            log.error(fillAppid(e.getMessage()));
        }
        return result;
    }

    /**
     * Collects the custom compare types of all columns keyed by id; a later column overwrites an
     * earlier one with the same id, and a column that throws is logged and skipped.
     */
    private Map<String, CompareType> getAllCustomCompareTypes() {
        Map<String, CompareType> allCustomCompareTypes = new HashMap<>(16);
        Set<FilterColumn> thisFilterColumns = getFilterColumns();
        if (thisFilterColumns != null) {
            for (FilterColumn filterColumn : thisFilterColumns) {
                try {
                    Set<CompareType> customCompareTypes = filterColumn.getCustomCompareTypes();
                    if (customCompareTypes != null) {
                        for (CompareType compareType : customCompareTypes) {
                            allCustomCompareTypes.put(compareType.getId(), compareType);
                        }
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        return allCustomCompareTypes;
    }

    @SdkInternal
    public NlpAnalysisHttpRequest.EntityMeta buildEntityMeta(Map<String, Object> clientMeta, boolean needCompareType) {
        // clientMeta must hold a "scheme" map with a "conditions" list; entries that are not
        // HashMaps are skipped.
        Map<String, Object> columns = (Map<String, Object>) clientMeta.get("scheme");
        ArrayList conditions = (ArrayList) columns.get("conditions");
        NlpAnalysisHttpRequest.EntityMeta entityMeta = new NlpAnalysisHttpRequest.EntityMeta();
        entityMeta.setFieldCaption(entityId);
        // With no title set, the name comes from the caption of the bill form's configuration.
        if (StringUtils.isBlank(title)) {
            entityMeta.setName(FormMetadataCache.getFormConfig(getBillFormId()).getCaption().getLocaleValue());
        } else {
            entityMeta.setName(title.getLocaleValue());
        }
        List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList<>(20);
        for (Object condition : conditions) {
            if (condition instanceof HashMap) {
                HashMap<String, Object> conditionMap = (HashMap<String, Object>) condition;
                String metaDataType = (String) conditionMap.get("type");
                String metaDataEntityId = (String) conditionMap.get("entityId");
                String metaType;
                // For these reference-like types the bean's type is the referenced entityId rather
                // than the raw type text.
                if ((metaDataType != null && "basedata".contains(metaDataType)) || "user".equals(metaDataType)) {
                    metaType = metaDataEntityId;
                } else {
                    metaType = metaDataType;
                }
                NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean = new NlpAnalysisHttpRequest.EntityMeta.FieldBean((String) conditionMap.get("fieldName"),
                    (LocaleString) conditionMap.get("fieldCaption"), metaType,
                    (ArrayList) conditionMap.get("items"), needCompareType ? (ArrayList) conditionMap.get("compareTypes") : null);
                fieldBeanList.add(fieldBean);
            }
        }
        entityMeta.setField(fieldBeanList);
        return entityMeta;
    }

    private String fillAppid(String data) {
        // Every log line from the NLP path is prefixed with the app id of the form's show
        // parameter, which ties it to the calling app.
        String appid = getView().getFormShowParameter().getAppId();
        return String.format("appid:%s, %s", appid, data);
    }

    void savePageCache() {
        getListCache().savePageCache();
    }

    @SdkInternal
    @Override
    public void postBack(Object value) {
        // Expected keys are schemeId, archiveKey and triggerSearch, each optional.
        Map<String, Object> state = (Map<String, Object>) value;

        // SchemeId或更新后的ArchiveKey
        if (!isSaveScheme && state.get("schemeId") != null) {
            String schemeId = state.get("schemeId").toString();
            // The archive key takes the scheme id before the scheme is looked up.
            getContext().setArchiveKey(schemeId);
            FilterScheme scheme = getFilterModel().getScheme(schemeId);
            // For a scheme that no longer exists, the method notifies the user, marks the scheme
            // invalid and returns, skipping the archive key, the cache save and the trigger flag.
            if (scheme == null) {
                getView().showErrorNotification(ResManager.loadKDString("该过滤方案被创建人员删除，请刷新该页面后使用。","FilterContainer_21","bos-form-core",new Object[0]));
                this.isSchemeValidate = false;
                return;
            }
            this.setSchemeId(scheme);
            this.isKeepSchemeId = true;
        }
        // An explicit archiveKey replaces the one taken from schemeId and is also written to the
        // list cache.
        if (state.get("archiveKey") != null) {
            String archiveKey = state.get("archiveKey").toString();
            getContext().setArchiveKey(archiveKey);
            getListCache().putArchiveKey(archiveKey);
        }
        // The page cache is saved whenever either key was present, so the new state outlives this
        // request.
        if (state.get("schemeId") != null || state.get("archiveKey") != null) {
            savePageCache();
        }
        if (state.get("triggerSearch") != null) {
            // Boolean.parseBoolean turns any text other than a case-insensitive "true" into false.
            getContext().getFilterControlContext().setTriggerSearch(Boolean.parseBoolean(state.get("triggerSearch").toString()));
        }
    }
}
