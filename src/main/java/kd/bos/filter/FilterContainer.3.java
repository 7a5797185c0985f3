/*
 * Builds and binds the filter panel of a list or lookup view. bindData drives everything in a
 * fixed order: it notifies the before-bind listeners, resolves the entity and its entry entities,
 * and decides whether queries are joined with "or". It then loads the filter schemes and fills the
 * shared context, either from link-query primary keys or from cached, scheme or default filter
 * values. Finally it pushes the search mode, archive info and scheme list to the client, runs
 * super.bindData and the after-bind listeners, and saves the page cache. The or-query flag and the
 * all-scheme-mode flag are computed once per instance and kept in fields.
 */
package kd.bos.filter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.filter.events.CloseQueryByOrListener;
import kd.bos.filter.events.ExpandEvent;
import kd.bos.filter.events.ExpandListener;
import kd.bos.form.BindingContext;
import kd.bos.form.CoreLicenseServiceFacade;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.list.ControlContext;
import kd.bos.list.ITemplateControl;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ViewCommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.mservice.ShardingMetadataService;
import kd.bos.xdb.mservice.ShardingMetadataServiceImpl;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 过滤面板容器
 */
@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

	private static final Log log = LogFactory.getLog(FilterContainer.class);
	private IFilterModel filterModel;
	private MainEntityType entityType;

	/**
	 * Stays null until isAllSchemeMode() first runs, and then holds the loaded value for the rest
	 * of the instance.
	 */
	private Boolean isAllSchemeMode;//全部方案模式

	// 快速搜索框初始化搜索字段
	Map<String, List<Object>> searchValueMap = new HashMap<String, List<Object>>();

	// 选中的主组织ID
	List<Long> selectedMainOrgIds = new ArrayList<Long>();

	/**
	 * While this is null, isLookUp() reports false.
	 */
	private ControlContext context = null;

	/**
	 * Called at the very start of bindData, before any metadata or filter work.
	 */
	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<BeforeBindDataListener>();

	/**
	 * Called only after super.bindData, so these listeners see the fully bound control.
	 */
	protected List<AfterBindDataListener> afterBindDataListeners = new ArrayList<AfterBindDataListener>();

	/**
	 * Consulted by initQueryBy only when the computed or-query flag is already true.
	 */
	private List<CloseQueryByOrListener> queryByOrListeners = new ArrayList<>();

	// 扩展/收起事件
	private List<ExpandListener> expandListeners = new ArrayList<ExpandListener>(10);

	private String billFormId;
	private String entityId;

	/**
	 * Its text is added to the diagnostic message that is logged when default filter loading fails
	 * with variableNameNotFound.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Null means not yet known; isOrQuery() then falls back to the page cache value written by
	 * cacheIsOrQuery.
	 */
	private Boolean isOrQuery;

	/**
	 * Gets its answer from the field first, then from the page cache, then defaults to false, and
	 * stores the answer in the field so the page cache is read at most once per instance.
	 */
	private boolean isOrQuery() {
		if (this.isOrQuery != null) {
			return this.isOrQuery;
		}

		// 未初始化时从页面缓存读取
		IPageCache pageCache = (IPageCache) this.getView().getService(IPageCache.class);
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
			Map<String, String> map = (Map) ListSysPublicParameter.loadCustom("isallschememode");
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

		IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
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
		String entityName = (mainEntityType instanceof QueryEntityType) ? ((QueryEntityType) mainEntityType).getEntityName() : mainEntityType.getName();
		return entityName;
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
				for (EntryEntityDto entryEntityDto1 : entryEntityDtos) {
					// 第三层
					if (entryEntityDto.getKey().equals(entryEntityDto1.getParentKey())) {
						finalEntryEntityDtos.add(entryEntityDto1);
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

}
