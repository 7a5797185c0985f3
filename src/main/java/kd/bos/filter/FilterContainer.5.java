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
package kd.bos.filter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.plugin.IListColumnsSetting;
import kd.bos.form.plugin.IListSortSetting;
import kd.bos.list.FieldSort;
import kd.bos.list.ITemplateControl;
import kd.bos.list.ListCache;
import kd.bos.list.UserListColumnSettingCache;
import kd.bos.list.UserSortSettingCache;
import kd.bos.list.query.SchemeQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.ORMException;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.xdb.ExceedShardingQueryLimit;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

	/**
	 * Used only to record user-setting saves that fail; a failed save never interrupts the caller.
	 */
	private static final Log log = LogFactory.getLog(FilterContainer.class);

	/**
	 * Holds the current scheme id, the page ids of the column and sort setting views, and the user
	 * column and sort caches that schemeSearch resets and rebuilds.
	 */
	private ListCache listCache = null;

	/**
	 * setCommonFilterConfig inserts its listener at index 0, so that listener comes before every
	 * listener added earlier in list order.
	 */
	private List<SearchClickListener> searchClickListeners = new ArrayList<SearchClickListener>();

	private Boolean isOrQuery;

	/**
	 * When false, schemeSearch stops after the scheme id checks and runs no search.
	 */
	private boolean isSchemeValidate = true;

	/**
	 * When false, schemeSearch clears the scheme id before searching.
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
		Map<String, Object> myuserSchmeFilterConfig = null;
		if (StringUtils.isNotBlank(setting)) {
			myuserSchmeFilterConfig = (Map<String, Object>) SerializationUtils.fromJsonString(setting, Map.class);
		}
		return myuserSchmeFilterConfig;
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
		Map<String, Object> factoryCommonFilterConfig = new HashMap<>(16);
		for (Control item : this.getItems()) {
			if (item instanceof SchemeFilterView) {
				factoryCommonFilterConfig = ((SchemeFilterView) item).createSchemeFilterConfig(initFixFilters);
			}
		}
		Map<String, Object> myuserSchemeFilterConfig = getMyuserSchemeFilterConfig();
		List<Map<String, Object>> factoryRows = (List<Map<String, Object>>) factoryCommonFilterConfig.get("rows");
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
		schemeFilterConfig.put("factory", factoryCommonFilterConfig);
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
	 * Set to true by commonSearch; no shown method resets it.
	 */
	private boolean isCommonSearch = false;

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

	/**
	 * Set to true by schemeSearch once the scheme checks pass.
	 */
	private boolean isSchemeSearch = false;
	private Map<String, List<CompareType>> fieldCompareTypeMap;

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
			((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).invokeControlMethod(this.getKey(),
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
}
