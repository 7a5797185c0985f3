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
package kd.bos.filter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.ITemplateControl;
import kd.bos.list.SelectedRowCondition;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 高级查询过滤容器控件
 */
@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

    private List<String> searchFields = new ArrayList<>();
    /**
     * Preferred scheme id that loadSchemeList passes to FilterSchemeService.getDefaultScheme when
     * choosing which scheme to load.
     */
    private String schemeId;

    /**
     * Handed by reference to every FilterControlHelper built in createFilterControlHelper, so
     * listeners added here reach each F7 form the helper creates.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    /**
     * 是否来自于通用查询
     */
    private boolean isCommonSearch = false;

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
        List<Map<String, List<Object>>> filterListMap = cacheSchemeFitlers(filter);
        initContainer();
        savePageCache();
        return filterListMap;
    }

    /**
     * Expects filter index 0 to be the client's row list. When index 1 is present and non-null,
     * its string is passed to buildSchemeFilterValues as the third argument together with a fresh
     * list made from the cached fast-filter values. The row list is returned as received.
     */
    private List<Map<String, List<Object>>> cacheSchemeFitlers(List<Object> filter) {
        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        List<Map<String, List<Object>>> filterListMap = (List<Map<String, List<Object>>>) filter.get(0);
        List<Map<String, List<Object>>> createFilterValuesList = cachedFilterValues.getFastFilterValues()
                .createFilterValuesList();
        if (filter.size() > 1 && filter.get(1) != null) {
            buildSchemeFilterValues(createFilterValuesList, filterListMap, filter.get(1).toString());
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
            cacheSchemeFitlers(filters);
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
        String s = (String) o;
        return "secondFilter".equals(s);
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
            ShowColumn idBillNo = new ShowColumn();
            idBillNo.setId(refEntityType.getBillNo());
            idBillNo.setCaption(filterColumn.getCaption().toString());
            idBillNo.setWidth(250.0F);
            idBillNo.setVisible(true);
            showColumns.add(idBillNo);
            ShowColumn idBillNoTwo = new ShowColumn();
            idBillNoTwo.setId(refEntityType.getBillNo());
            idBillNoTwo.setCaption(filterColumn.getCaption().toString());
            idBillNoTwo.setVisible(false);
            showColumns.add(idBillNoTwo);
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
            ((IClientViewProxy) getView().getService(IClientViewProxy.class)).invokeControlMethod(getKey(),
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
            FormShowParameter lsp = new FormShowParameter();
            lsp.setFormId(showEntityId);
            lsp.getOpenStyle().setShowType(ShowType.Modal);
            lsp.setCustomParam("params", value);
            lsp.setCaption(filterColumn.getCaption().toString());
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(getKey());
            // Encodes the routing data for closedCallBack, e.g. clientType 1, rowIndex 3,
            // fieldName "name" gives "text$1$3$name", split by closeCallBackForText into indexes 1
            // to 3.
            closeCallBack.setActionId("text$" + clientType + "$" + rowIndex + "$" + fieldName);
            lsp.setCloseCallBack(closeCallBack);
            this.view.showForm(lsp);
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
            // Base-data action ids must have at least five tokens, because index 4 names the
            // client method.
            String clientMethodName = actionIds[4];
            if ("setCommonF7Value".equals(clientMethodName)) {
                // For common-search F7 returns the helper's selected field and values are kept on
                // this container, since the helper is rebuilt on every call.
                selectedCommomFilterFieldName = filterControlHelper.getSelectedCommomFilterFieldName();
                selectedCommomFilterFieldValues = filterControlHelper.getSelectedCommomFilterFieldValues();
            }     
            filterControlHelper.closeCallBackForBaseData(e, actionIds);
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
        String[] array=s.split("\n");
        return array;
    }

    /**
     * Filled only by closedCallBack for "setCommonF7Value" returns, from the helper built for that
     * callback.
     */
    private String selectedCommomFilterFieldName = "";
    private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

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
}
