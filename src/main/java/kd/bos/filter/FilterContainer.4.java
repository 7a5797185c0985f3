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
package kd.bos.filter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.SortObject;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.FilterContainerSearchType;
import kd.bos.list.ITemplateControl;
import kd.bos.list.ViewCommonUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.IUserService;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Container that keeps per-instance settings (search fields, OR-query flag, title, selected
 * common-filter values) and passes them into its child filter views before rendering.
 */
@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

	/**
	 * Created on the first getFilterModel call from getFilterModelClassName and reused afterwards,
	 * although its settings are reapplied on every call.
	 */
	private IFilterModel filterModel;
	/**
	 * These three values reach the client under the smart key only while mainFilterFlag is true.
	 */
	private Object mainFilterContent = null;
	private boolean mainFilterFlag = false;
	private Object mainFilter;
	/**
	 * Rendered as againLinkSearch in the scheme section of the client metadata.
	 */
	private boolean againLinkSearch = false;

	/**
	 * Field names that initFastSearchGridView makes sure exist as FastSearchGridView columns;
	 * while this list is empty the fast search view is left untouched. searchValueMap supplies
	 * default values keyed by the same field names.
	 */
	private List<String> searchFields = new ArrayList<>();
	Map<String, List<Object>> searchValueMap = new HashMap<>();
	/**
	 * Overwritten from cached metadata in setMetadata; the client metadata carries quickSearchAll
	 * only when it is false.
	 */
	private boolean quickSearchAll;
	private List<FilterContainerInitListener> filterContainerInitListeners = new ArrayList<>();
	private List<BaseDataColumnDependFieldSetListener> baseDataColumnDependFieldSetListeners = new ArrayList<>();
	private LocaleString title;
	private String billFormId;
	private Boolean isOrQuery;
	/**
	 * Loaded lazily by getUserCommonFilterConfig, but collectFilterColumnsClientMeta reads the
	 * field directly, so that getter must have run first or the field is still null.
	 */
	Map<String, Object> userCommonFilterConfig;
	/**
	 * 是否使用列表常用过滤方案
	 **/
	private boolean isCommonSearch = false;
	/**
	 * 是否使用列表过滤方案
	 **/
	private boolean isSchemeSearch = false;
	/**
	 * 选择常用过滤方案时候，缓存筛选条件
	 */
	private String selectedCommomFilterFieldName = "";
	/**
	 * Passed, together with selectedCommomFilterFieldName, to each FilterGridView in
	 * initCommonFilterGridView.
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
		boolean baseControl = !isOrQuery();
		return baseControl;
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
				initFilterGridViewPropeties(abstractFilterGridView);
				if(item instanceof FilterGridView){
					Map<String, List<QFilter>> pluginQFilterMap = ((FilterGridView) item).getPluginQFilterMap();
					// The FilterGridView's plugin QFilter map is read only after initProperties
					// and is stored in the page cache through FieldPluginQFilterMapCache.
					FieldPluginQFilterMapCache fieldPluginQFilterMapCache = new FieldPluginQFilterMapCache((IPageCache)this.getView().getService(IPageCache.class));
					fieldPluginQFilterMapCache.cache(pluginQFilterMap);
				}
			}
		}

	}

	private void initFilterGridViewPropeties(AbstractFilterGridView abstractFilterGridView){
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
		Map<String, FilterColumn> orgFilterColumns = abstractFilterGridView.getFilterColumns().stream().collect(
				Collectors.toMap(FilterColumn::getFieldName, item -> item));
		for(String searchField : searchFields){
			FilterColumn filterColumn = orgFilterColumns.get(searchField);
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
			// an entry under the column's filter field name.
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

					if (!filterColumn.getDefaultValues().isEmpty() && !commonFilters.containsKey(filterColumn.getFilterFieldName())) {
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
	private void fullfillClientMeta(Map<String, Object> clientMeta) {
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
		this.fullfillClientMeta(clientMeta);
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
				userCommonFilterConfig = (Map) SerializationUtils.fromJsonString(setting, Map.class);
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
				for (Control childitem : ((AbstractFilterGridView) item).getFilterColumns()) {
					FilterColumn filterColumn = (FilterColumn) childitem;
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
		filterModel.getFilterObject().setUserService((IUserService)this.getView().getService(IUserService.class));
		filterModel.getFilterObject().setDataType(getEntityType());
		// The OR-query flag is captured in a new FilterModelContext, so a flag changed later takes
		// effect only on the next getFilterModel call.
		filterModel.setFilterModelContext(new FilterModelContext(isOrQuery()));
		return filterModel;
	}


}
