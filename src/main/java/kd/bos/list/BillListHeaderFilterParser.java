/*
 * Turns the column-header filter and sort requests of a bill list grid into stored conditions,
 * query filters and sort strings, keeping all progress in the grid state between requests. parse
 * takes the rows sent for one header field, fires the row-filter listeners, reloads the earlier
 * conditions from the Base64 strings in the state, and adds, replaces or drops the current field's
 * rows before writing them back. The builders exposed through getBuilderHeaderQFilters and
 * getBuilderSort run afterwards against the shown columns. They split conditions between column
 * services and the FilterBuilder, merge plugin and empty-condition rows, check field permission,
 * and store the resulting QFilter list and sort info in the state. removeQFilterByHiddenColumn
 * prunes stored conditions of columns that are no longer visible.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.filter.ListColumnCompareHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.column.SortType;
import kd.bos.list.column.SortValue;
import kd.bos.list.events.ListColumnFilter;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * 事件参数 {@link ListRowFilterEvent}
 * QFilter返回参数 {@link HeaderFilterParameter}
 */
class BillListHeaderFilterParser {


    /**
     * Keys of each condition row: a row is a map from these names to lists, and mostly only the
     * first element counts, e.g. FieldName holds one field name, Compare one compare type id, and
     * Value one or more values.
     */
    public static final String ID = "Id";
    private static final String FIELD_NAME = "FieldName";
    private static final String VALUE = "Value";
    private static final String LOGIC = "Logic";
    private static final String RIGHT = "Right";
    private static final String COMPARE = "Compare";

    /**
     * Column key and direction read by builderSort; set both before the sort builder runs, because
     * the key is compared with equals against each column key.
     */
    private String sortColumnName;
    private SortType sortType;

    /**
     * 追加的 listColumnFilterList
     */
    private Map<String, ListColumnFilterCollection> appendingListColumnFilters;

    /**
     * 总的 的列头过滤条件
     */
    private List<Map<String, List<Object>>> newFilter;

    /**
     * 按照维度分类的 条件
     */
    private Map<String, List<Map<String, List<Object>>>> itemFieldFilterMap;

    /**
     * 列头过滤条件的构建方法
     */
    private final BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;

    /**
     * 排序条件的构建方法
     */
    private final BiConsumer<List<IListColumn>, Map<String, FilterField>> builderSort;

    /**
     * Set when the first row of a parse request has an empty Value list, meaning the field's
     * header filter is being cleared; once set it stays true for the life of the instance and
     * steers the listeners, the storage step and the select-field recalculation.
     */
    private boolean isReset = false;

    /**
     * Header field name of the first row of the last parse call; builderHeaderQFilters converts it
     * to the real filter name so it can drop that field on reset.
     */
    private String currentFieldName;

    /**
     * Grid state holding everything between requests as Base64 strings: the old condition
     * (single-row fields), the item field condition (multi-row fields), empty conditions, the
     * column QFilter list and sort info.
     */
    private final AbstractGrid.GridState state;

    /**
     * Entity the filters are built for; used by the field name converter, FilterObject,
     * FilterBuilder, the column search values and the permission check.
     */
    private final MainEntityType entityType;

    /**
     * Application and organization ids only feed the permission check on selected filter fields.
     */
    private final String bizAppId;

    private final Long orgId;

    void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    boolean isReset() {
        return isReset;
    }

    String getCurrentFieldName() {
        return currentFieldName;
    }

    /**
     * Replaces the map read by appendPluginFilter; parse returns an updated copy but does not
     * store it here, so plugin filters from the current request reach the query only if the caller
     * passes that copy back through this setter.
     */
    void setAppendingListColumnFilters(Map<String, ListColumnFilterCollection> appendingListColumnFilters) {
        this.appendingListColumnFilters = appendingListColumnFilters;
    }

    /**
     * Uses an empty map of extended flex dimensions, so getRowSortInfo resolves columns without
     * any flex dimension fields.
     */
    BillListHeaderFilterParser(Map<String, ListColumnFilterCollection> appendingListColumnFilters, AbstractGrid.GridState state, List<Consumer<ListRowFilterEvent>> listRowFilterListeners, MainEntityType entityType, Map<String, List<CompareType>> fieldCompareTypeMap, Map<String, String> fieldKeyMap, String bizAppId, Long orgId) {
        this(appendingListColumnFilters, state, listRowFilterListeners, entityType, fieldCompareTypeMap, fieldKeyMap, new HashMap<>(), bizAppId, orgId);
    }

    BillListHeaderFilterParser(Map<String, ListColumnFilterCollection> appendingListColumnFilters, AbstractGrid.GridState state, List<Consumer<ListRowFilterEvent>> listRowFilterListeners, MainEntityType entityType, Map<String, List<CompareType>> fieldCompareTypeMap, Map<String, String> fieldKeyMap, Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList, String bizAppId, Long orgId) {
        this.appendingListColumnFilters = appendingListColumnFilters;
        this.state = state;
        this.listRowFilterListeners = listRowFilterListeners;
        this.entityType = entityType;
        this.fieldCompareTypeMap = fieldCompareTypeMap;
        this.fieldKeyMap = fieldKeyMap;
        this.extendedFlexDimensionsList = extendedFlexDimensionsList;
        // The builders are bound as method references once, so callers can run them later, after
        // parse has loaded newFilter and itemFieldFilterMap.
        this.builderHeaderQFilters = this::builderHeaderQFilters;
        this.builderSort = this::builderSort;
        this.bizAppId = bizAppId;
        this.orgId = orgId;
    }


    /**
     * Run the returned builder only after parse, or after removeQFilterByHiddenColumn with
     * reloading, because it calls newFilter.size() and newFilter is null before either has run.
     */
    BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> getBuilderHeaderQFilters() {
        return builderHeaderQFilters;
    }

    BiConsumer<List<IListColumn>, Map<String, FilterField>> getBuilderSort() {
        return builderSort;
    }

    /**
     * Expects a non-empty list whose first row has FieldName and Value lists. A single row, or a
     * reset, drops the field's stored empty condition. Two rows with the same FieldName keep the
     * first; the second is moved into the state's empty conditions under getFilterObjectIdentifier
     * of the first. The remaining rows are then passed to the listeners and merged into the stored
     * conditions.
     */
    Map<String, ListColumnFilterCollection> parse(List<Map<String, List<Object>>> filter) {
        if (filter.get(0).get(VALUE).isEmpty()) {
            isReset = true;
        }
        if (filter.size() == 1 || isReset) {
            state.removeEmptyCondition(filter.get(0).get(FIELD_NAME).get(0).toString());
        }

        // 如果size==2，且FieldName一致，将最后一个元素移除，保存到state中的emptyCondition中
        if (filter.size() == 2 && (filter.get(0).get(FIELD_NAME).equals(filter.get(1).get(FIELD_NAME)))) {
            // Removing the second row leaves a single-row request, so addOrDeleteCurrentFilter
            // stores it in newFilter rather than in the multi-row item field map.
            Map<String, List<Object>> emptyFilter = filter.remove(1);
            state.putEmptyCondition(getFilterObjectIdentifier(filter.get(0)), emptyFilter);
        }

        currentFieldName = filter.get(0).get(FIELD_NAME).get(0).toString();
        // Listeners run before the stored conditions are reloaded; they see only the first row,
        // and the filters they add come back in the returned copy.
        Map<String, ListColumnFilterCollection> appendingListColumnFilters = callListRowFilterListener(filter);
        newFilter = new ArrayList<>(10);
        // Earlier conditions are reloaded from the state so this request is merged with filters on
        // other fields instead of replacing them; an absent state value starts from an empty
        // collection.
        if (state.getOldCondition() != null) {
            newFilter = (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(state.getOldCondition());
        }
        itemFieldFilterMap = new HashMap<>(16);
        if (state.getItemFieldCondition() != null) {
            itemFieldFilterMap = (Map<String, List<Map<String, List<Object>>>>) SerializationUtils.deSerializeFromBase64(state.getItemFieldCondition());
        }
        addOrDeleteCurrentFilter(filter);
        return appendingListColumnFilters;
    }

    /**
     * Builds the sort text for a header column. For an ordinary column with sortName "asc" whose
     * full field name is "a.b", the result is "a.b asc,id desc", which gives rows with equal
     * values a fixed order. For a column whose nearest parent is an ItemClassProp, the sort runs
     * by the type field, then the id field, then id desc.
     */
    RowSortInfo getRowSortInfo(String columnName, String sortName) {
        // Filter fields of every extended flex dimension are pooled so the converter can resolve
        // dimension columns.
        Map<String, FilterField> flexFilterFields = new HashMap<>(16);
        for (Map.Entry<String, ExtendedFlexDimensions> extendedFlexDimensionsEntry : this.extendedFlexDimensionsList.entrySet()) {
            flexFilterFields.putAll(extendedFlexDimensionsEntry.getValue().getFilterFields());
        }
        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(this.fieldKeyMap, this.entityType);
        FilterField columnFilterField = headerFieldNameConverter.getColumnFilterField(columnName, flexFilterFields);
        columnName = columnFilterField.getFullFieldName();
        StringBuilder sb = new StringBuilder();

        if (columnFilterField.getLatestParent() instanceof ItemClassProp) {
            ItemClassProp itemClassProp = (ItemClassProp) columnFilterField.getLatestParent();
            String typeName = "";
            // The type field is named by the item class's type property name when the source field
            // itself is the ItemClassProp, or by that name prefixed with the source field key when
            // the item class is reached through refProp1.
            if (columnFilterField.getSrcFieldProp() instanceof ItemClassProp) {
                typeName = itemClassProp.getTypePropName();
            } else if (columnFilterField.getRefProp1() instanceof ItemClassProp) {
                typeName = columnFilterField.getSrcFieldKey() + "." + itemClassProp.getTypePropName();
            }
            // When neither case applies, typeName stays blank and the sort string is left empty.
            if (StringUtils.isNotBlank(typeName)) {
                FilterField typeFilterField = headerFieldNameConverter.getColumnFilterField(typeName, flexFilterFields);
                sb.append(typeFilterField.getFullFieldName()).append(" ").append(sortName);
                FilterField idFilterField = columnFilterField.convertToId();
                sb.append(",").append(idFilterField.getFullFieldName()).append(" ").append(sortName).append(",id desc");
            }
        } else {
            sb.append(columnName).append(" ").append(sortName).append(",id desc");
        }
        return new RowSortInfo(columnFilterField.getFieldName(), sb.toString());
    }


    /**
     * 批量调用列头过滤监听
     *
     * @param filter 所有的filter
     */
    private Map<String, ListColumnFilterCollection> callListRowFilterListener(List<Map<String, List<Object>>> filter) {

        // Works on a copy, so the instance map stays unchanged; parse returns this copy, holding
        // the current field's listener result, or lacking that field on reset.
        Map<String, ListColumnFilterCollection> appendingListColumnFilters = new HashMap<>(this.appendingListColumnFilters);

        if (!isReset) {

            CompareTypeEnum foundCompareTypeEnum = null;

            // The Compare id is matched against every CompareTypeEnum id; a missing or unknown id
            // leaves the compare type null in the event.
            final List<Object> compareObjects = filter.get(0).get(COMPARE);
            if (compareObjects != null && !compareObjects.isEmpty()) {
                final Object compareTypeIdObject = compareObjects.get(0);
                if (compareTypeIdObject != null) {
                    for (CompareTypeEnum compareTypeEnum : CompareTypeEnum.values()) {
                        if (compareTypeEnum.getId().equals(compareTypeIdObject.toString())) {
                            foundCompareTypeEnum = compareTypeEnum;
                            break;
                        }
                    }
                }
            }

            // value is the first Value element as text, or "" when there is none; values keeps
            // only String elements, so a non-String first element can appear in value but not in
            // values.
            String value = "";
            if (filter.get(0).get(VALUE) != null && !filter.get(0).get(VALUE).isEmpty() && filter.get(0).get(VALUE).get(0) != null) {
                value = filter.get(0).get(VALUE).get(0).toString();
            }

            final List<String> values = new ArrayList<>(filter.get(0).get(VALUE).size());
            for (Object o : filter.get(0).get(VALUE)) {
                if (o instanceof String) {
                    values.add(o.toString());
                }
            }

            // Ids are the first row's raw Id list, which may be null.
            ListRowFilterEvent listRowFilterEvent = doCallListRowFilterListener(
                    currentFieldName, foundCompareTypeEnum, value, values, filter.get(0).get(ID)
            );
            appendingListColumnFilters.put(currentFieldName, listRowFilterEvent.getListColumnFilterCollection());
        } else {
            // On reset the listeners still get an event, with null compare and value and empty
            // lists, and the field's plugin filters are then dropped from the copy.
            doCallListRowFilterListener(currentFieldName, null, null, new ArrayList<>(0), new ArrayList<>(0));
            appendingListColumnFilters.remove(currentFieldName);
        }
        return appendingListColumnFilters;
    }

    /**
     * 调用列头过滤监听
     *
     * @param currentFieldName 字段名
     * @param compareType  比较类型
     * @param valueAsString    值
     * @param values           多值
     * @param ids              基础资料id
     */
    private ListRowFilterEvent doCallListRowFilterListener(String currentFieldName, CompareTypeEnum compareType, String valueAsString, List<String> values, List<Object> ids) {
        // One event object goes to all listeners in order, so a later listener sees any changes
        // earlier ones made to it.
        final ListRowFilterEvent listRowFilterEvent = new ListRowFilterEvent(
                this,
                new ListColumnFilter(
                        currentFieldName,
                        compareType,
                        valueAsString,
                        values,
                        ids));
        for (final Consumer<ListRowFilterEvent> listRowFilterListener : listRowFilterListeners) {
            listRowFilterListener.accept(listRowFilterEvent);
        }
        return listRowFilterEvent;
    }

    /**
     * 添加或者删除
     *
     * @param filter 当前的过滤条件
     */
    private void addOrDeleteCurrentFilter(List<Map<String, List<Object>>> filter) {
        // More than one row is a multi-row condition, stored whole in itemFieldFilterMap under the
        // first row's field name; after parse has folded same-field pairs, such rows carry
        // different field names. A single row goes to newFilter.
        int size = filter.size();
        if (size > 1 && itemFieldFilterMap != null) {
            String fieldName = filter.get(0).get(FIELD_NAME).get(0).toString();
            List<Map<String, List<Object>>> itemFieldFilterList = itemFieldFilterMap.get(fieldName);

            // 这是从状态中获取的，如果不存在则表示状态是初始状态，将状态恢复，
            // 初始状态中Value是一个空的数组
            if (itemFieldFilterList == null && !filter.get(0).get(VALUE).isEmpty()) {
                itemFieldFilterMap.put(fieldName, filter);
            } else if (filter.get(0).get(VALUE).isEmpty()) {
                itemFieldFilterMap.remove(fieldName);
            } else {
                itemFieldFilterMap.put(fieldName, filter);
            }

            // An empty map is stored as null rather than serialized; parse and
            // removeQFilterByHiddenColumn treat null as no conditions.
            if (!itemFieldFilterMap.isEmpty()) {
                state.setItemFieldCondition(SerializationUtils.serializeToBase64(itemFieldFilterMap));
            } else {
                state.setItemFieldCondition(null);
            }

        } else {
            // Each row replaces all older rows of the same field, so newFilter keeps at most one
            // row per field, with the latest moved to the end; on reset the old row is only
            // removed. Example: stored [a, b] plus a new row for a gives [b, a'].
            for (Map<String, List<Object>> map : filter) {
                String fieldName = map.get(FIELD_NAME).get(0).toString();

                final Iterator<Map<String, List<Object>>> iterator = newFilter.iterator();
                while (iterator.hasNext()) {
                    final Map<String, List<Object>> newMap = iterator.next();
                    String oldFieldName = newMap.get(FIELD_NAME).get(0).toString();
                    if (fieldName.equals(oldFieldName)) {
                        iterator.remove();
                    }
                }
                if (!isReset) {
                    newFilter.add(map);
                }
            }

            if (!newFilter.isEmpty()) {
                state.setOldCondition(SerializationUtils.serializeToBase64(newFilter));
            } else {
                state.setOldCondition(null);
            }
        }
    }

    /**
     * Keys rows by the converter's real filter name so builderHeaderQFilters can match them to
     * column keys; rows with a missing or blank FieldName are skipped, and a later row with the
     * same real name overwrites an earlier one.
     */
    private Map<String, Map<String, List<Object>>> convertNewFilterToMap(HeaderFieldNameConverter headerFieldNameConverter, Map<String, FilterField> flexFilterFields) {

        Map<String, Map<String, List<Object>>> map = new HashMap<>(newFilter.size());

        for (Map<String, List<Object>> stringListMap : newFilter) {
            if (stringListMap.get(FIELD_NAME) == null || StringUtils.isBlank(stringListMap.get(FIELD_NAME).get(0))) {
                continue;
            }
            String fieldName = headerFieldNameConverter.getRealFilterNameWithoutCheck(stringListMap.get(FIELD_NAME).get(0).toString(), flexFilterFields);
            map.put(fieldName, stringListMap);
        }
        return map;
    }

    /**
     * 构建排序逻辑
     */
    private void builderSort(List<IListColumn> showListColumns, Map<String, FilterField> flexFilterFields) {
        // Does nothing unless sort info is already in the state. It then rewrites that value only
        // for the column that has a ListColumnMeta and matches sortColumnName, and keeps the
        // earlier value when the service returns blank.
        if (state.getSortInfo() != null) {
            for (IListColumn showListColumn : showListColumns) {

                ListColumnMeta listColumnMeta = ColumnMetaFactory.getListColumnMeta(showListColumn.getClass().getSimpleName());
                String key = getKey(showListColumn);

                if (listColumnMeta != null && sortColumnName.equals(key)) {
                    SortValue sortValue = new SortValue(listColumnMeta, sortColumnName, sortType);
                    String sort = ListColumnCompareServiceHelper.sort(sortValue);
                    if (StringUtils.isNotBlank(sort)) {
                        state.setSortInfo(sort);
                    }
                }
            }

        }
    }

    /**
     * Prefers the list field key and falls back to the control key; the cast requires every
     * IListColumn passed in to also be a Control.
     */
    private static String getKey(IListColumn showListColumn) {
        String key = showListColumn.getListFieldKey();
        if (StringUtils.isBlank(key)) {
            key = ((Control) showListColumn).getKey();
        }
        return key;
    }

    /**
     * 构建列头过滤逻辑
     *
     * @param showListColumns 列集合
     * @return HeaderFilterParameter
     */
    private HeaderFilterParameter builderHeaderQFilters(List<IListColumn> showListColumns, Map<String, FilterField> flexFilterFields) {

        // Stays null, and is returned as null, when there are no normal or item-field conditions
        // and no reset of a column without a meta; callers must handle that.
        HeaderFilterParameter headerFilterParameter = null;
        int size = newFilter.size();
        List<QFilter> filters = new ArrayList<>(size);
        // Filled from the FilterObject after building and reduced on reset; both sets end up in
        // the returned HeaderFilterParameter.
        Set<String> selectFieldsWithNotCompare = new HashSet<>();
        Set<String> selectFields = new HashSet<>();

        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(fieldKeyMap, entityType);

        Map<String, Map<String, List<Object>>> filterMap = convertNewFilterToMap(headerFieldNameConverter, flexFilterFields);
        Map<String, Map<String, List<Object>>> normalfilterMap = new HashMap<>(size);
        Map<String, Map<String, List<Object>>> servicefilterMap = new HashMap<>(size);
        Map<String, ColumnServiceContext> listColumnMetaMap = new HashMap<>(size);
        Map<String, IListColumn> listColumnMap = new HashMap<>(16);
        String realFilterName = headerFieldNameConverter.getRealFilterNameWithoutCheck(currentFieldName, flexFilterFields);

        // Shown columns fall into two kinds: columns with a ListColumnMeta are searched through
        // the column compare service, and the rest keep their stored row for the FilterBuilder. A
        // column with no stored row is skipped unless it is the field being reset, so the reset
        // handling below can see whether it has a meta.
        for (IListColumn showListColumn : showListColumns) {
            String key = getKey(showListColumn);
            Map<String, List<Object>> stringListMap = filterMap.get(key);
            if (stringListMap == null && (!isReset || !currentFieldName.equals(key))) {
                continue;
            }
            ListColumnMeta listColumnMeta = ColumnMetaFactory.getListColumnMeta(showListColumn.getClass().getSimpleName());
            if (listColumnMeta != null) {
                if (stringListMap != null) {
                    servicefilterMap.put(key, stringListMap);
                }
                // Wraps the column's own service context with its meta and list field key; these
                // feed the CompareSearchValue below.
                ColumnServiceContext columnServiceContext = new ColumnServiceContext(listColumnMeta, showListColumn.getColumnServiceContext());
                columnServiceContext.setListFieldKey(showListColumn.getListFieldKey());

                listColumnMetaMap.put(key, columnServiceContext);
            } else {
                // pluginfilter 中存储该列
                if (filterMap.containsKey(key)) {
                    // Only plain columns with a stored row are kept here; they are later searched
                    // for DateListColumn instances among the filter fields.
                    listColumnMap.put(key, showListColumn);
                }
            }
        }
        // Every stored row whose key has no meta column goes to the FilterBuilder path, including
        // rows for fields without a shown column.
        for (Map.Entry<String, Map<String, List<Object>>> stringMapEntry : filterMap.entrySet()) {
            if (!listColumnMetaMap.containsKey(stringMapEntry.getKey())) {
                normalfilterMap.put(stringMapEntry.getKey(), stringMapEntry.getValue());
            }
        }

        // Nothing is built when both stored condition sets are empty; the column QFilter in the
        // state is then cleared at the end.
        if (!newFilter.isEmpty() || (itemFieldFilterMap != null && !itemFieldFilterMap.isEmpty())) {
            //带有ColumnMeta的动态列过滤
            if (!servicefilterMap.isEmpty()) {
                for (Map.Entry<String, Map<String, List<Object>>> servicefilterentry : servicefilterMap.entrySet()) {
                    Map<String, List<Object>> servicefilter = servicefilterentry.getValue();
                    List<Object> valueList = servicefilter.get(VALUE);
                    // Values reach the service as strings, and these rows must carry a first
                    // Compare element.
                    List<String> values = new ArrayList<>(valueList.size());
                    valueList.forEach(c -> {
                        values.add(c.toString());
                    });
                    ColumnServiceContext columnServiceContext = listColumnMetaMap.get(servicefilterentry.getKey());
                    CompareSearchValue compareSearchValue = new CompareSearchValue(columnServiceContext.getListColumnMeta(), entityType.getName(), servicefilter.get(COMPARE).get(0).toString(), values);
                    compareSearchValue.setParaMap(columnServiceContext.getParaMap());
                    compareSearchValue.setListFieldKey(columnServiceContext.getListFieldKey());
                    // A null result from the service adds no filter for that column.
                    QFilter qfilter = ListColumnCompareServiceHelper.search(compareSearchValue);
                    if (qfilter != null) {
                        filters.add(qfilter);
                    }
                }
            }

            if (!normalfilterMap.isEmpty() || (itemFieldFilterMap != null && !itemFieldFilterMap.isEmpty())) {
                FilterObject filterObject = new FilterObject(entityType);
                // Collects rows, in order, for FilterBuilder.setSchemeSetting: each rewritten
                // header row followed by any plugin rows grouped with it, then the rows of every
                // multi-row item field condition.
                List<Map<String, List<Object>>> mergeFilters = new ArrayList<>();
                for (Map<String, List<Object>> map : normalfilterMap.values()) {
                    appendPluginFilter(mergeFilters, filterObject, map, flexFilterFields, headerFieldNameConverter);
                }
                if (itemFieldFilterMap != null) {
                    for (Map.Entry<String, List<Map<String, List<Object>>>> entry : itemFieldFilterMap.entrySet()) {
                        for (Map<String, List<Object>> map : entry.getValue()) {
                            appendPluginFilter(mergeFilters, filterObject, map, flexFilterFields, headerFieldNameConverter);
                        }
                    }
                }

                final Map<String, FilterField> allFilterFields = filterObject.getAllFilterFields();

                Map<String, AbstractColumnDesc> columnDescMap = new HashMap<>(allFilterFields.size());

                // FilterBuilder gets a column description with the current user's format for each
                // filter field that has a shown DateListColumn.
                FormatObject format = UserFormatService.getUserFormat(RequestContext.get().getCurrUserId());

                for (Map.Entry<String, FilterField> stringFilterFieldEntry : allFilterFields.entrySet()) {
                    IListColumn iListColumn = listColumnMap.get(stringFilterFieldEntry.getKey());
                    if (iListColumn instanceof DateListColumn) {
                        AbstractColumnDesc abstractColumnDesc = ((DateListColumn) iListColumn).getAbstractColumnDesc(stringFilterFieldEntry.getValue());
                        abstractColumnDesc.setUserFormat(format);
                        columnDescMap.put(stringFilterFieldEntry.getKey(), abstractColumnDesc);
                    }
                }

                // Runs after all rows are merged, so each stored empty condition is placed right
                // after its matching row.
                addEmptyFilter(mergeFilters, flexFilterFields, headerFieldNameConverter);

                final FilterBuilder filterBuilder = new FilterBuilder(entityType, filterObject);
                filterBuilder.setColumnDescMap(columnDescMap);
                filterBuilder.setFromHeader(true);
                filterBuilder.setFieldCompareTypeMap(fieldCompareTypeMap);
                filterBuilder.setSchemeSetting(mergeFilters, true);

                filterBuilder.buildFilter();

                selectFields.addAll(filterObject.getSelectFields());
                selectFieldsWithNotCompare.addAll(filterObject.getSelectFieldsWithNotCompare());
                // Permission is checked on every field the built filter selects, and fields the
                // user cannot read are reported by caption through HeaderFilterParameter.
                CheckFilterPermissionResult checkFilterPermissionResult = checkFilterPermission(new ArrayList<>(selectFields));
                Set<String> cannotReadFilterNames = getCannotReadFilterNames(showListColumns, checkFilterPermissionResult);

                headerFilterParameter = new HeaderFilterParameter(selectFields, selectFieldsWithNotCompare, checkFilterPermissionResult, cannotReadFilterNames);

                if (filterBuilder.getQFilter() != null) {
                    filters.add(filterBuilder.getQFilter());
                }
            }
        }

        // 重置时去掉当前字段，重新计算 selectFieldsWithNotCompare, selectFields
        if (isReset && listColumnMetaMap.get(realFilterName) == null) {
            // Applies only when the reset field has no meta column; the permission check is redone
            // without that field, so a parameter is returned even when no conditions remain.
            selectFieldsWithNotCompare.remove(realFilterName);
            selectFields.remove(realFilterName);

            CheckFilterPermissionResult checkFilterPermissionResult = checkFilterPermission(new ArrayList<>(selectFields));
            Set<String> cannotReadFilterNames = getCannotReadFilterNames(showListColumns, checkFilterPermissionResult);

            headerFilterParameter = new HeaderFilterParameter(selectFields, selectFieldsWithNotCompare, checkFilterPermissionResult, cannotReadFilterNames);
        }

        // The whole QFilter list, service and builder results together, is stored in the state as
        // one Base64 string; an empty list clears it.
        if (!filters.isEmpty()) {
            state.setColumnQFilter(SerializationUtils.serializeToBase64(filters));
        } else {
            state.setColumnQFilter(null);
        }
        return headerFilterParameter;
    }

    /**
     * Key for empty conditions: dots in the field name become underscores and the Value list is
     * appended in Arrays.deepToString form, so FieldName "a.b" with Value ["x", "y"] gives
     * "a_b||[x, y]". The FieldName element must be a String.
     */
    private String getFilterObjectIdentifier(Map<String, List<Object>> filter) {
        String fieldName = (String) filter.get(FIELD_NAME).get(0);
        fieldName = fieldName.replace(".", "_");
        return fieldName + "||" + Arrays.deepToString(filter.get(VALUE).toArray());

    }

    /**
     * Each merged row with a stored empty condition of the same identifier gets that condition
     * inserted right after it, and the pair is bracketed: the row opens with "(" and takes Logic
     * "1", while the empty condition takes the row's former Logic, the real field name and a
     * closing ")". Example: rows [r1, r2] with a match on r1 become [(r1, e1), r2].
     */
    private void addEmptyFilter(List<Map<String, List<Object>>> mergeFilters,
                                Map<String, FilterField> filterFieldMap,
                                HeaderFieldNameConverter headerFieldNameConverter) {
        Map<String, Map<String, List<Object>>> emptyCondition = state.getEmptyCondition();
        if (emptyCondition == null) {
            return;
        }

        // The size is re-read on every pass and i skips past the inserted row, so an inserted
        // empty condition is never matched again.
        for (int i = 0; i < mergeFilters.size(); i++) {

            String id = getFilterObjectIdentifier(mergeFilters.get(i));
            if (emptyCondition.containsKey(id)) {
                Map<String, List<Object>> emptyFilter = emptyCondition.get(id);

                Map<String, List<Object>> mergeFilter = mergeFilters.get(i);

                // The row's original Logic moves to the empty condition, which now closes the
                // group and so links it to the following row.
                if (mergeFilter.get(LOGIC) != null) {
                    emptyFilter.put(LOGIC, mergeFilter.get(LOGIC));
                }
                mergeFilter.put(LOGIC, Collections.singletonList("1"));

                List<Object> lefts = mergeFilter.get("Left");
                if (lefts != null) {
                    // An existing Left value is kept, with "(" put in front of it.
                    lefts.set(0, "(" + lefts.get(0));
                } else {
                    mergeFilter.put("Left", Collections.singletonList("("));
                }

                emptyFilter.put(FIELD_NAME, Collections.singletonList(headerFieldNameConverter.getRealFilterName(emptyFilter.get(FIELD_NAME).get(0).toString(), filterFieldMap)));
                emptyFilter.put(RIGHT, Collections.singletonList(")"));

                mergeFilters.add(i + 1, emptyFilter);
                i++;
            }
        }
    }

    /**
     * 获取不可读字段名称
     *
     * @param showListColumns              此列表上所有的列的简要描述
     * @param checkFilterPermissionResult CheckFilterPermissionResult
     * @return Set<String>
     */
    private static Set<String> getCannotReadFilterNames(List<IListColumn> showListColumns, CheckFilterPermissionResult checkFilterPermissionResult) {
        // Empty when the result reports field permission. Otherwise it holds the captions of shown
        // columns whose list field key is among the fields without permission; such fields with no
        // matching shown column are not reported.
        Set<String> finalNames = new HashSet<>(16);
        if (!checkFilterPermissionResult.isHasFieldPermission()) {
            //不可读字段
            Map<String, LocaleString> nameMap = new HashMap<>(16);
            for (IListColumn listColumn : showListColumns) {
                if (StringUtils.isNotBlank(listColumn.getListFieldKey())) {
                    nameMap.put(listColumn.getListFieldKey(), listColumn.getCaption());
                }
            }
            for (String filterName : checkFilterPermissionResult.getHasNotFieldPermissionFields()) {
                LocaleString name = nameMap.get(filterName);
                if (name != null && name.toString() != null) {
                    finalNames.add(name.toString());
                }
            }
        }


        return finalNames;
    }

    /**
     * Delegates to ListPermissionService with this list's application, entity and organization.
     */
    private CheckFilterPermissionResult checkFilterPermission(List<String> filterNames) {
        return ListPermissionService.checkFilterPermission(filterNames, this.bizAppId, entityType, this.orgId);
    }

    /**
     * Rewrites one stored header row into a FilterBuilder row under the real filter name and
     * appends it to mergeFilters, followed by any plugin rows the listeners attached to the same
     * header field.
     */
    private void appendPluginFilter(List<Map<String, List<Object>>> mergeFilters, FilterObject filterObject, Map<String, List<Object>> map, Map<String, FilterField> filterFields, HeaderFieldNameConverter headerFieldNameConverter) {
        String orgFieldName = map.get(FIELD_NAME).get(0).toString();
        String newFieldName = headerFieldNameConverter.getRealFilterName(orgFieldName, filterFields);
        List<Object> fieldNameList = new ArrayList<>();
        fieldNameList.add(newFieldName);
        FilterField thisFilterField = EnhancedFilterField.getOrCreateFilterField(this.entityType, newFieldName, filterFields);
        ListColumnFilterCollection listColumnFilterCollection = appendingListColumnFilters.get(orgFieldName);
        Map<String, List<Object>> fMap = new HashMap<>();
        fMap.put(FIELD_NAME, fieldNameList);
        List<Object> values = map.get(VALUE);
        fMap.put(VALUE, values);
        List<Object> ids = map.get(ID);
        List<Object> compares = map.get(COMPARE);
        // For basedata list-column fields whose client compare is blank, an equal type or the
        // option value filter, the compare becomes the field's default. More than one id or value
        // gives the multi-value default, e.g. two ids; otherwise the single default is used. The
        // client's own compare is kept under ClientCompare.
        if (thisFilterField != null && ((compares == null || compares.isEmpty() || StringUtils.isBlank(compares.get(0))) || ListColumnCompareHelper.isEqual(compares.get(0).toString()) || CompareTypeEnum.OPTIONVALUEFILTER.getId().equals(compares.get(0).toString()) ) && (ListColumn.isListColumnBasedataFilter(thisFilterField))) {
            List<Object> compareList = new ArrayList<>();
            if ((ids != null && ids.size() > 1) || (values != null && values.size() > 1)) {
                compareList.add(thisFilterField.getDefaultMultiCompareTypeId());
            } else {
                compareList.add(thisFilterField.getDefaultCompareTypeId());
            }
            fMap.put("ClientCompare", compares);
            fMap.put(COMPARE, compareList);
        } else {
            fMap.put(COMPARE, compares);
        }
        fMap.put(ID, ids);
        mergeFilters.add(fMap);
        // True here means plugin filters exist. The header row and the plugin rows then form one
        // group: the header row opens "(" and is joined with OR, rows in between keep their own
        // Logic, and the last plugin row closes ")" joined with AND to what follows.
        if (hasListColumnFilters(listColumnFilterCollection)) {
            List<Object> leftList = new ArrayList<>(1);
            List<Object> rightList = new ArrayList<>(1);
            List<Object> logicList = new ArrayList<>(1);
            leftList.add("(");
            logicList.add(Integer.valueOf(LogicOperate.OR.getValue()));
            fMap.put("Left", leftList);
            fMap.put(LOGIC, logicList);
            List<Object> lastRowLogicList = new ArrayList<>();
            lastRowLogicList.add(Integer.valueOf(LogicOperate.AND.getValue()));

            rightList.add(")");
            List<Map<String, List<Object>>> listColumnListMapFilters = listColumnFilterCollection.getListColumnListMapFilters();
            // The closing row is found by the size of getlistColumnFilters, so both lists of the
            // collection must have the same length.
            int index = listColumnFilterCollection.getlistColumnFilters().size() - 1;
            listColumnListMapFilters.get(index).put(RIGHT, rightList);
            listColumnListMapFilters.get(index).put(LOGIC, lastRowLogicList);
            mergeFilters.addAll(listColumnListMapFilters);
        }

        // initialization selectFields  and  selectFieldsWithNotCompare
        for (Map<String, List<Object>> mergeFilter : mergeFilters) {
            // Every call walks the whole mergeFilters list, so fields of rows added by earlier
            // calls are added to the FilterObject again.
            FilterField filterField = EnhancedFilterField.getOrCreateFilterField(this.entityType, mergeFilter.get(FIELD_NAME).get(0).toString(), filterFields);
            if (filterField != null) {
                filterObject.addField(filterField);
            }
        }
    }

    /**
     * Returns true only when the collection exists and holds at least one filter;
     * appendPluginFilter reads true as plugin filters present.
     */
    private boolean hasListColumnFilters(ListColumnFilterCollection listColumnFilterCollection) {
        return (listColumnFilterCollection != null && !listColumnFilterCollection.getlistColumnFilters().isEmpty());
    }

    /**
     * 若当前列被标记为隐藏列时，校验是否有需要清除的列头筛选条件
     * 若有则清除并重新序列化
     */
    boolean removeQFilterByHiddenColumn(ListGridView listGridView, boolean isNeedReDeSerialize) {

        // 需要时从状态中重新反序列化条件集合
        if (isNeedReDeSerialize) {
            // Without reloading, the method uses newFilter and itemFieldFilterMap as left by the
            // last parse on this instance.
            if (state.getOldCondition() != null) {
                newFilter = (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(state.getOldCondition());
            } else {
                newFilter = new ArrayList<>(10);
            }
            if (state.getItemFieldCondition() != null) {
                itemFieldFilterMap = (Map<String, List<Map<String, List<Object>>>>) SerializationUtils.deSerializeFromBase64(state.getItemFieldCondition());
            } else {
                itemFieldFilterMap = new HashMap<>(16);
            }
        }

        // With no stored conditions there is nothing to prune, and the grid columns are not built.
        if ((newFilter == null || newFilter.isEmpty())
                && (itemFieldFilterMap == null || itemFieldFilterMap.isEmpty())
        ) {
            return false;
        }

        Set<String> fieldNameSet = new HashSet<>(16);

        if (listGridView != null) {

            // Every IListColumn under the parent container that has no context gets one built from
            // the bill list's unreadable fields, black fields and single-org mode before the
            // columns are created.
            setListColumnContext(listGridView.getParent(), listGridView.getParent());

            List<Map<String, Object>> columns = listGridView.createColumns(true);
            if (columns != null && !columns.isEmpty() && listGridView.getParent() != null && listGridView.getParent().getView() != null) {
                // Visibility is judged by whether the form is shown through a ListShowParameter
                // and by lookup mode.
                fieldNameSet = getFieldNameSet(columns, listGridView.getParent().getView().getFormShowParameter() instanceof ListShowParameter, listGridView.getParent().isLookUp());
            }
        }

        // When no visible field could be collected, including when the grid view is null, nothing
        // is removed and false is returned.
        if (fieldNameSet == null || fieldNameSet.isEmpty()) {
            return false;
        }

        boolean isRemoved = false;

        // Rows of fields not visible in the grid are dropped, while rows without a FieldName are
        // kept.
        if (newFilter != null && !newFilter.isEmpty()) {
            Iterator<Map<String, List<Object>>> iterator = newFilter.iterator();
            while (iterator.hasNext()) {
                Map<String, List<Object>> filterRow = iterator.next();
                if (filterRow == null || filterRow.get("FieldName") == null || filterRow.get("FieldName").isEmpty()) {
                    continue;
                }
                Object fieldName = filterRow.get("FieldName").get(0);
                if (filterRow == null || fieldName == null) {
                    continue;
                }
                if (!fieldNameSet.contains(fieldName)) {
                    iterator.remove();
                    isRemoved = true;
                }
            }
            // The state is rewritten only when something was removed.
            if (isRemoved) {
                if (!newFilter.isEmpty()) {
                    state.setOldCondition(SerializationUtils.serializeToBase64(newFilter));
                } else {
                    state.setOldCondition(null);
                }
            }
        }

        // Multi-row conditions are pruned by their key, which is the first row's field name.
        if (itemFieldFilterMap != null && !itemFieldFilterMap.isEmpty()) {
            Iterator<String> iterator = itemFieldFilterMap.keySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                if (fieldName == null) {
                    continue;
                }
                if (!fieldNameSet.contains(fieldName)) {
                    iterator.remove();
                    isRemoved = true;
                }
            }
            // isRemoved is shared with the loop above, so this map is also re-serialized when only
            // newFilter lost rows.
            if (isRemoved) {
                if (!itemFieldFilterMap.isEmpty()) {
                    state.setItemFieldCondition(SerializationUtils.serializeToBase64(itemFieldFilterMap));
                } else {
                    state.setItemFieldCondition(null);
                }
            }
        }

        return isRemoved;
    }

    /**
     * Collects the dataIndex values of visible columns, recursing into children and items. An
     * entry without dataIndex or vi, or one that is not visible, is skipped together with all its
     * nested columns.
     */
    private Set<String> getFieldNameSet(List<Map<String, Object>> columns, boolean isList, boolean isLookUp) {
        Set<String> fieldNameSet = new HashSet<>(16);
        for (Map<String, Object> map : columns) {
            if (map.get("dataIndex") == null || map.get("vi") == null) {
                continue;
            }
            int vi = Integer.parseInt(map.get("vi").toString());
            boolean listColumnVisible = getListColumnVisible(isList, isLookUp, vi);
            if (!listColumnVisible) {
                continue;
            }
            fieldNameSet.add(map.get("dataIndex").toString());

            Object children = map.get("children");
            if (children instanceof List<?>) {
                Set<String> childrenFieldNameSet = getFieldNameSet((List<Map<String, Object>>) children, isList, isLookUp);
                if (childrenFieldNameSet != null && !childrenFieldNameSet.isEmpty()) {
                    fieldNameSet.addAll(childrenFieldNameSet);
                }
            }
            Object items = map.get("items");
            if (items instanceof List<?>) {
                Set<String> childrenFieldNameSet = getFieldNameSet((List<Map<String, Object>>) items, isList, isLookUp);
                if (childrenFieldNameSet != null && !childrenFieldNameSet.isEmpty()) {
                    fieldNameSet.addAll(childrenFieldNameSet);
                }
            }
        }
        return fieldNameSet;
    }

    /**
     * Tests one bit of vi: bit 3 (mask 8) when not a list, bit 1 (mask 2) for a list in lookup,
     * and bit 0 (mask 1) otherwise. The masked value is shifted down when it exceeds shift, so the
     * result is 1 exactly when the bit is set. Example, vi = 9: a list gives 9 & 1 = 1, visible; a
     * lookup gives 9 & 2 = 0, hidden; a non-list gives 9 & 8 = 8, then 8 >> 3 = 1, visible.
     */
    private boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue) {
        int mask = 0;
        int shift = 1;
        if (!isList) {
            mask = 1 << 3;
            shift = 3;
        } else {
            mask = isLookUp ? 1 << 1 : 1;
            shift = 1;
        }
        int ret = visibleValue & mask;
        int bitVisible = ret > shift ? ret >> shift : ret;
        return bitVisible == 1;
    }

    /**
     * Walks containers recursively; billList supplies the context values and container is the
     * level being walked.
     */
    private void setListColumnContext(BillList billList, Container container) {
        if (billList == null || container.getItems() == null) {
            return;
        }
        for (Control control : container.getItems()) {
            if (control instanceof IListColumn) {
                IListColumn listColumn = (IListColumn) control;
                if (listColumn != null && listColumn.getContext() == null) {
                    listColumn.setContext(new ListColumnContext(billList.getListCanNotReadFields(), billList.getContext().getBlackFields(), billList.getContext().isSingleOrgMode()));
                }
            } else if (control instanceof Container) {
                setListColumnContext(billList, (Container) control);
            }
        }
    }

    /**
     * Called in list order on every parse, reset included.
     */
    private final List<Consumer<ListRowFilterEvent>> listRowFilterListeners;

    /**
     * Passed to the FilterBuilder that handles normal and item-field rows.
     */
    private final Map<String, List<CompareType>> fieldCompareTypeMap;

    /**
     * Used by HeaderFieldNameConverter to map header field names to real filter names.
     */
    private final Map<String, String> fieldKeyMap;

    /**
     * 扩展维度信息
     */
    private final Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList;

}
