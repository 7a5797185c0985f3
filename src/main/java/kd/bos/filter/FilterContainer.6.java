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
package kd.bos.filter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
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
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ITemplateControl;
import kd.bos.list.ListShowParameter;
import kd.bos.log.OpLogParameter;
import kd.bos.log.OpLogServiceUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

@SdkPublic
public class FilterContainer extends Container
		implements
			ITemplateControl,
			ICloseCallBack,
			IFilterControlCache {

	private static final Log log = LogFactory.getLog(FilterContainer.class);

	/**
	 * Created on first use by getFilterContainerCache, so code reaches it through that method
	 * rather than reading the field.
	 */
	private FilterContainerCache filterContainerCache = null;

	/**
	 * Passed to each FilterControlHelper that filterSearchClick creates, so listeners added here
	 * fire during parsing.
	 */
	private List<SearchClickListener> searchClickListeners = new ArrayList<>();

	protected List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();

	private Boolean isOrQuery;

	/**
	 * Set to true whenever an F7 context is rebuilt from cached filter values.
	 */
	private boolean isCommonSearch = false;
	/**
	 * Built once by getFieldCompareTypeMap; a field can map to several compare types.
	 */
	private Map<String, List<CompareType>> fieldCompareTypeMap;

	/**
	 * 选中的普通过滤条件字段
	 */

	private String selectedCommomFilterFieldName = "";

	/**
	 * 选中的普通过滤条件字段值
	 */
	private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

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
					(IPageCache) this.getView().getService(IPageCache.class), getKey());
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
					FilterLogBuilder.buildFasterSearchLog(filterValues.get("fastfilter"),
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
		String fieldKey = actionIds[3];// FilterColumn.getRefPropKey（）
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
				MessageProxy.sendRefBillSetValueAction(getKey(), fieldKey, fieldName, billEntityType,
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

				IDataEntityProperty property = billEntityType.findProperty(fieldKey);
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

}
