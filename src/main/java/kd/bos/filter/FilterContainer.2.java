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
package kd.bos.filter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.list.OrgFullNameFetcher;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.filter.model.NlpAnalysisHttpResponse;
import kd.bos.form.BindingContext;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SwitchModeEvent;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITemplateControl;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 面板控件，一般用于表格形式的过滤面板
 * 内部嵌入右侧高级过滤面板
 *
 * @see FastSearchGridView
 * @see FilterGridView
 */
@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {
    /**
     * Read by the listener registered in addSearchClickListener to copy its selected main org ids
     * to the list view.
     */
    private IFilterModel filterModel;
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
     * Maps a field name, the first entry of a fast filter's "FieldName" list, to that filter's
     * "Value" list, so later default building can reuse the searched values.
     */
    Map<String, List<Object>> searchValueMap = new HashMap<>();

    /**
     * Replaced with a new empty list when switchFilterMode replays a linked query, so no earlier
     * org choice carries over.
     */
    List<Long> selectedMainOrgIds = new ArrayList<>();

    /**
     * Handed to the FilterControlHelper in switchFilterMode, and notified directly there after a
     * linked-query switch.
     */
    private List<SwitchModeListener> switchModeListeners = new ArrayList<>();

    /**
     * Each listener gets the same SearchClickEvent during a linked-query switch, and it is built
     * before any mode listener runs.
     */
    protected List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();
    /**
     * Mirror of the page cache value under "ioq"; cacheIsOrQuery writes both together.
     */
    private Boolean isOrQuery;

    /**
     * Set to true when switchFilterMode loads the "common" view.
     */
    private boolean isCommonSearch = false;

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
        List<Map<String, List<Object>>> fasetFilterValues = new ArrayList<>(10);
        List<Map<String, List<Object>>> filterValues = new ArrayList<>(10);
        // If several grids of the same kind exist, the last one's defaults win; fast-search
        // defaults are also recorded in searchValueMap.
        for (Control item : getItems()) {

            if (item instanceof FastSearchGridView) {
                fasetFilterValues = ((FastSearchGridView) item).getDefaultFilterValues();
                setFastSearchValueMap(fasetFilterValues);
            } else if (item instanceof FilterGridView) {
                // The filter mode is applied to the grid before its defaults are read.
                setFilterMode(item);
                filterValues = ((FilterGridView) item).getDefaultFilterValues();
            }
        }
        return buildCommonFilterValues(fasetFilterValues, filterValues, entryEntity);
    }

    /**
     * Matches by field name. A custom base-data scheme column with an empty field name is matched
     * against its key instead. A null predicate accepts every common column; otherwise the
     * predicate must also pass.
     */
    private boolean isDefaultFilterColumn(CommonFilterColumn commonFilterColumn, FilterColumn schemeFilterColumn, Predicate<CommonFilterColumn> prediate) {
        boolean isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getFieldName());
        if (schemeFilterColumn instanceof CustomBaseDataSchemeFilterColumn) {
            CustomBaseDataSchemeFilterColumn filterColumn =   (CustomBaseDataSchemeFilterColumn) schemeFilterColumn;
            if (filterColumn.isFieldNameEmpty()) {
                isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getKey());
            }
        }
        return (prediate == null || prediate.test(commonFilterColumn)) && isFieldNameEqual;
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
            FormViewPluginProxy formViewPluginProxy = (FormViewPluginProxy) getView().getService(FormViewPluginProxy.class);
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
            if(String.valueOf(mainFilters)!=null ){
                NlpAnalysisHttpResponse response =  (NlpAnalysisHttpResponse) SerializationUtils.fromJsonString(String.valueOf(mainFilters),
                        NlpAnalysisHttpResponse.class);
                List<NlpAnalysisHttpResponse.DataBean.FilterBean> filter = response.getData().getFilter();
                Map<String, FilterColumn> columnMap = getColumnName();
                filter.forEach(filterBean -> {
                    List<String> valueList = filterBean.getValue();
                    String fieldName = filterBean.getField();
                    // The column comes from a field-name lookup, so a field missing from
                    // getColumnName() passes a null column to the conversion.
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
        IPageCache pageCache = (IPageCache) this.getView().getService(IPageCache.class);
        pageCache.put(getIsOrQueryKey(), Boolean.toString(isOrQuery));
        this.isOrQuery = isOrQuery;
    }

}
