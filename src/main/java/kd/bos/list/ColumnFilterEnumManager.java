/*
 * Answers a grid column-header filter request with the distinct display values of one column, at
 * most 100 per reply. loadFilterEnumItems resolves the header key to a filter field and a visible
 * list column. It then takes the values from the shared ListCache, or runs the list query and
 * parses them with a parser picked by the field's latest parent property. Finally it applies the
 * search key, pages the result and pushes it to the client method "setListEnumFilterItems". Values
 * are cached per original header key, next to a list of cached keys that the invalidate methods
 * walk, and every early exit still sends an empty page so the client always gets a reply.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 网格列头筛选字段枚举值查询管理器
 *
 * 将 BillList 中的列头筛选枚举值查询逻辑独立封装，
 * 包括字段解析、缓存管理、查询执行和数据响应构建。
 */
class ColumnFilterEnumManager {

    private static final Log logger = LogFactory.getLog(ColumnFilterEnumManager.class);
    /**
     * Page size of each reply; it is also sent as "size" and decides the "next" flag.
     */
    private static final int LIMIT = 100;
    /**
     * Row count at or above which, in 1W page mode, the query stops passing every row id and pages
     * by offset instead.
     */
    private static final int ID_BASED_QUERY_THRESHOLD = 1000;

    /**
     * Owning list that supplies the entity type, grid state, list fields, query execution and view
     * used throughout.
     */
    private final BillList billList;
    /**
     * Key in each deserialized old-condition row whose first element holds the filtered field
     * name.
     */
    private static final String FIELD_NAME = "FieldName";

    ColumnFilterEnumManager(BillList billList) {
        this.billList = billList;
    }

    private ListCache getListCache() {
        return billList.getListCache();
    }

    /**
     * 获取当前列头筛选中的字段名集合（旧条件 + 子字段条件）
     */
    @SuppressWarnings("unchecked")
    private Set<String> getHeaderFilters() {
        // A set, so a field filtered in both conditions counts once; it stays empty when neither
        // condition is present.
        Set<String> filteredColumns = new HashSet<>();
        AbstractGrid.GridState state = billList.getEntryState();

        if (state.getOldCondition() != null) {
            // The old condition is a Base64-serialized list of rows, and only rows whose FieldName
            // list has a non-null first element contribute a name.
            List<Map<String, List<Object>>> oldFilters = (List<Map<String, List<Object>>>) SerializationUtils
                .deSerializeFromBase64(state.getOldCondition());
            if (oldFilters != null) {
                for (Map<String, List<Object>> filterRow : oldFilters) {
                    List<Object> fieldNames = filterRow.get(FIELD_NAME);
                    if (fieldNames != null && !fieldNames.isEmpty() && fieldNames.get(0) != null) {
                        filteredColumns.add(fieldNames.get(0).toString());
                    }
                }
            }
        }
        if (state.getItemFieldCondition() != null) {
            // The item-field condition is a map keyed by field name, so only its keys are taken.
            Map<String, List<Map<String, List<Object>>>> itemFieldFilters = (Map<String, List<Map<String, List<Object>>>>) SerializationUtils
                .deSerializeFromBase64(state.getItemFieldCondition());
            if (itemFieldFilters != null) {
                filteredColumns.addAll(itemFieldFilters.keySet());
            }
        }
        return filteredColumns;
    }

    /**
     * 加载列头筛选枚举值并发送到前端
     */
    void loadFilterEnumItems(String fieldName, String searchKey, int start) {
        try (EntityTraceSpan span = EntityTracer.create("list", "ColumnFilterEnumManager.execute")) {
            // Only start is checked; a negative value is rejected here, because Stream.skip would
            // otherwise throw IllegalArgumentException later.
            if (start < 0) {
                throw new KDBizException("Invalid start or limit parameters.");
            }

            // Null means no filter field could be built, so the reply echoes the raw key.
            FieldResolveContext ctx = resolveFieldContext(fieldName);
            if (ctx == null) {
                fillEmptyData(start, fieldName);
                return;
            }

            // A filter field exists but no list column matches it, so there is nothing to query.
            if (ctx.foundListField == null) {
                fillEmptyData(start, ctx.originalFieldName);
                return;
            }

            // All row ids of the current list; they are read even when the cache hits, but only
            // the id-based query uses them.
            ListSelectedRowCollection currentListAllRowCollection = billList.getListCache().getCurrentListAllRowCollection();

            List<String> allValues = getCachedOrQuery(ctx, currentListAllRowCollection, span);
            if (allValues.isEmpty()) {
                fillEmptyData(start, ctx.originalFieldName);
                return;
            }

            if (span.isRealtime()) {
                span.addLocaleTag("fieldName", fieldName);
                span.addLocaleTag("searchKey", searchKey);
                span.addLocaleTag("start", start);
                span.addLocaleTag("resultSize", allValues.size());
            }

            // Search and paging always run over the full cached list, so moving to start 200
            // returns the 201st to 300th matching values without a new query.
            buildAndSendResponse(allValues, searchKey, start, ctx.originalFieldName);
        }
    }

    /**
     * 使缓存失效
     *
     * @param excludeFieldName 排除此字段
     * @param isReset 是否为重置操作
     */
    void invalidateCache(String excludeFieldName, boolean isReset) {
        // On reset with exactly one active header filter, every cached field is dropped,
        // excludeFieldName included, whichever field that filter is on.
        if (isReset) {
            Set<String> filters = getHeaderFilters();
            if (filters.size() == 1) {
                invalidateAllCache();
                return;
            }
        }

        // Otherwise every cached field except excludeFieldName is dropped, so a cache of [a, b, c]
        // with b excluded keeps only [b].
        ListCache listCache = getListCache();
        List<String> fieldNames = listCache.getColumnFilterEnumFieldNames();
        // Nothing is cached, so no span is opened and the name list is left untouched.
        if (fieldNames.isEmpty()) {
            return;
        }

        try (EntityTraceSpan span = EntityTracer.create("list", "ColumnFilterEnumManager.invalidateCache")) {
            List<String> remaining = new ArrayList<>();
            for (String name : fieldNames) {
                if (name.equals(excludeFieldName)) {
                    remaining.add(name);
                    continue;
                }
                listCache.removeColumnFilterEnumValues(name);
            }
            // The name list is rewritten to hold only the entry that was kept, so later
            // invalidations do not revisit removed keys.
            listCache.putColumnFilterEnumFieldNames(remaining);

            if (span.isRealtime()) {
                span.addLocaleTag("excludeField", excludeFieldName);
                span.addLocaleTag("cachedFields", fieldNames.size());
                span.addLocaleTag("removedFields", fieldNames.size() - remaining.size());
            }
        }
    }

    /** 使所有缓存失效 */
    void invalidateAllCache() {
        // The name list is the only record of which value entries exist, so the value entries go
        // first and the name list is removed last.
        ListCache listCache = getListCache();
        List<String> fieldNames = listCache.getColumnFilterEnumFieldNames();
        if (fieldNames.isEmpty()) {
            return;
        }

        for (String name : fieldNames) {
            listCache.removeColumnFilterEnumValues(name);
        }
        listCache.removeColumnFilterEnumFieldNames();
    }

    // ======================== 字段解析 ========================

    private FieldResolveContext resolveFieldContext(String fieldName) {
        // The cast requires the list's entity type to be a main entity type.
        MainEntityType mainEntityType = (MainEntityType) billList.getEntityType();
        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(billList.getListCache().getFieldKeyMap(),mainEntityType);
        // Runs before the flex filter fields are read and before the list columns are scanned
        // below.
        billList.rearrangeAndExetendFlex();
        // The raw key is kept because it is the cache key and the "k" echoed to the client, while
        // fieldName is replaced by the getCreaterFieldName result.
        String originalFieldName = fieldName;
        fieldName = billList.getCreaterFieldName(mainEntityType, fieldName);
        Map<String, FilterField> flexFilterFields = billList.getFlexFilterFields();
        String realFilterName = headerFieldNameConverter.getRealFilterName(fieldName, flexFilterFields);

        // A null result ends resolution, and the caller then replies with an empty page.
        FilterField filterField = EnhancedFilterField.getOrCreateFilterField(mainEntityType, realFilterName, flexFilterFields);
        if (filterField == null) {
            return null;
        }

        boolean isFlex = flexFilterFields.containsKey(realFilterName);
        List<ListField> listFields = billList.getListFields();
        ListField foundListField = null;

        // First match wins, either by the column key with dots turned into underscores ("org.name"
        // matches "org_name") or, for flex fields, by the part of the source field key before the
        // first underscore.
        for (ListField listField : listFields) {
            if (fieldName.equals(listField.getListFieldKey().replace('.', '_'))) {
                foundListField = listField;
                break;
            }
            if (isFlex && filterField.getSrcFieldKey().split("_")[0].equals(listField.getListFieldKey())) {
                foundListField = listField;
                break;
            }
        }

        FieldResolveContext ctx = new FieldResolveContext();
        ctx.originalFieldName = originalFieldName;
        ctx.resolvedFieldName = fieldName;
        ctx.realFilterName = realFilterName;
        ctx.filterField = filterField;
        ctx.foundListField = foundListField;
        ctx.isFlex = isFlex;

        // propName and the select fields are filled only when a column matched, and callers stop
        // before using them when none did.
        if (foundListField != null) {
            ctx.queryBuilderSelectFields = new QueryBuilderSelectFields(billList.getEntityType());
            ctx.propName = ctx.queryBuilderSelectFields.getPropName(foundListField);
        }
        return ctx;
    }

    // ======================== 缓存与查询 ========================

    private List<String> getCachedOrQuery(FieldResolveContext ctx,
                                          ListSelectedRowCollection listAllRowCollection,
                                          EntityTraceSpan parentSpan) {
        String originalFieldName = ctx.originalFieldName;
        ListCache listCache = getListCache();
        List<String> cached = listCache.getColumnFilterEnumValues(originalFieldName);
        // Any non-null cached list is returned without a query, even an empty one.
        if (cached != null) {
            if (parentSpan.isRealtime()) {
                parentSpan.addLocaleTag("cacheHit", true);
            }
            return cached;
        }

        if (parentSpan.isRealtime()) {
            parentSpan.addLocaleTag("cacheHit", false);
        }

        DynamicObjectCollection collection = executeQuery(ctx, listAllRowCollection);

        // 校验查询结果
        if (collection == null || collection.isEmpty()) {
            // Empty results are not cached, so the next request queries again.
            return Collections.emptyList();
        }
        // Values are extracted and cached only when the result type has the column's property;
        // otherwise the request gets nothing and nothing is cached.
        if (collection.getDynamicObjectType().getProperty(ctx.propName) != null) {
            List<String> allValues = extractAllValues(collection, ctx);
            if (!allValues.isEmpty()) {
                listCache.putColumnFilterEnumValues(originalFieldName, allValues);
            }
            return allValues;
        }

        return Collections.emptyList();
    }

    private DynamicObjectCollection executeQuery(FieldResolveContext ctx,
                                                 ListSelectedRowCollection listAllRowCollection) {
        try (EntityTraceSpan span = EntityTracer.create("list", "ColumnFilterEnumManager.executeQuery")) {
            // Only the QFilters and the order-by of the list's current filter parameter are
            // carried into a fresh query parameter.
            FilterParameter filterParameter = billList.createFilterParameter(false);
            FilterParameter queryParameter = new FilterParameter();
            queryParameter.getQFilters().addAll(filterParameter.getQFilters());

            if (StringUtils.isNotBlank(filterParameter.getOrderBy())) {
                queryParameter.setOrderBy(filterParameter.getOrderBy());
            }

            AbstractGrid.GridState entryState = billList.getEntryState();
            int rowCount = listAllRowCollection.size();
            // 1W 模式下行数达到阈值或仅当前列头有筛选时按页查询，否则根据ID查询
            boolean is1W = billList.isPC1WPageRows(entryState);
            Set<String> headerFilters = getHeaderFilters();
            // Offset mode applies in 1W mode with at least 1000 rows, or when this column carries
            // the only header filter. For example, 1W with 1500 rows gives offset mode, while 500
            // rows with filters on two columns gives the id-based query.
            boolean useOffsetQuery = (is1W && rowCount >= ID_BASED_QUERY_THRESHOLD)
                    || isOnlyCurrentHeader(headerFilters, ctx.originalFieldName);
            // 根据模式执行相应的查询
            QueryResult queryResult;
            if (useOffsetQuery) {
                // Page 1 or below starts at 0, while page 3 with 50 rows per page starts at 100,
                // so offset mode reads only the current page's rows.
                int start = entryState.getCurrentPageIndex() <= 1 ? 0 :
                        (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
                queryResult = billList.getQueryResult(
                        new ArrayList<>(),
                        start,
                        entryState.getPageRows(),
                        false,
                        queryParameter,
                        true,
                        false);
            } else {
                // The id-based query reads the rows whose ids are in listAllRowCollection.
                queryResult = billList.getQueryResult(
                        new ArrayList<>(),
                        listAllRowCollection,
                        false,
                        queryParameter,
                        true,
                        false);
            }

            // The result may be null, and getCachedOrQuery treats null as empty.
            DynamicObjectCollection collection = queryResult.getCollection();

            if (span.isRealtime()) {
                span.addLocaleTag("fieldName", ctx.resolvedFieldName);
                span.addLocaleTag("queryMode", useOffsetQuery ? "offset" : "id-based");
                span.addLocaleTag("is10000Mode", billList.isPC1WPageRows(entryState));
                span.addLocaleTag("rowCount", rowCount);
                span.addLocaleTag("queryResultSize", collection != null ? collection.size() : 0);
            }
            return collection;
        }
    }

    /**
     * True only when the active header filters are exactly this one field.
     */
    private boolean isOnlyCurrentHeader(Set<String> headerFilters, String fieldName) {
        return headerFilters.size() == 1 && headerFilters.contains(fieldName);
    }

    /**
     * Returns display values as strings, in the parser's set order, or an empty list when the
     * field kind is unsupported or the parse fails.
     */
    @SuppressWarnings("unchecked")
    private List<String> extractAllValues(DynamicObjectCollection collection, FieldResolveContext ctx) {
        IDataEntityProperty latestParent = ctx.filterField.getLatestParent();
        // Only base data, text and date-time parents are supported; any other kind yields an empty
        // list.
        if (!(latestParent instanceof IBasedataField)
                && !(latestParent instanceof TextProp)
                && !( latestParent instanceof DateTimeProp)) {
            return Collections.emptyList();
        }

        try {
            // The current user's format object is handed to the parser along with the column and
            // the rows.
            FormatObject format = UserFormatService.getUserFormat(RequestContext.get().getCurrUserId());

            ListEnumDataParserParameter param = new ListEnumDataParserParameter(
                    ctx.foundListField,
                    ctx.queryBuilderSelectFields,
                    collection,
                    format,
                    ctx.resolvedFieldName,
                    0);

            ListEnumDataParserFactory factory = new ListEnumDataParserFactory(param, latestParent);
            BaseListEnumDataParser parser = factory.create();
            // The factory may produce no parser for this parent, which also yields an empty list.
            if (parser == null) {
                return Collections.emptyList();
            }

            Set<Object> allValues = parser.getAllValues(collection);
            return allValues.stream()
                    .map(Object::toString)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // Any failure is logged and returns an empty list, which getCachedOrQuery does not
            // cache, so the next request queries again.
            logger.error("Error extracting enum values for field: " + ctx.resolvedFieldName, e);
            return Collections.emptyList();
        }
    }

    // ======================== 响应构建 ========================

    private void buildAndSendResponse(List<String> allValues, String searchKey, int start,
                                      String originalFieldName) {
        Stream<String> stream = allValues.stream();

        // The match is a case-insensitive substring test that lower-cases both sides in the
        // default locale.
        if (StringUtils.isNotBlank(searchKey)) {
            final String lowerSearchKey = searchKey.toLowerCase();
            stream = stream.filter(v -> v.toLowerCase().contains(lowerSearchKey));
        }

        // Skipping happens after filtering, so start counts matching values, and the LinkedHashSet
        // keeps their order.
        Set<String> page = stream
                .skip(start)
                .limit(LIMIT)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        Map<String, Object> data = new HashMap<>(16);
        data.put("data", page);
        // "next" is true whenever the page is full, so with exactly 100 remaining values the
        // client asks again and gets an empty page.
        data.put("next", page.size() >= LIMIT);
        data.put("k", originalFieldName);
        // "size" is always the page limit, never the number of values actually returned.
        data.put("size", LIMIT);
        data.put("start", start);
        sendToClient(data);
    }

    /**
     * Same reply shape as buildAndSendResponse, with an empty data list and next set to false.
     */
    private void fillEmptyData(int start, String originalFieldName) {
        Map<String, Object> data = new HashMap<>(16);
        data.put("data", new ArrayList<>(0));
        data.put("next", false);
        data.put("k", originalFieldName);
        data.put("size", LIMIT);
        data.put("start", start);
        sendToClient(data);
    }

    /**
     * Calls the client method on the control named by the list's key, passing the reply map as its
     * single argument.
     */
    @SuppressWarnings("unchecked")
    private void sendToClient(Map<String, Object> data) {
        billList.getView().getService(IClientViewProxy.class)
                .invokeControlMethod(billList.getKey(), "setListEnumFilterItems", new Object[]{data});
    }

    // ======================== 内部数据结构 ========================

    private static class FieldResolveContext {
        String originalFieldName;
        /**
         * Result of getCreaterFieldName, used to match list columns, parse values and tag logs.
         */
        String resolvedFieldName;
        String realFilterName;
        FilterField filterField;
        ListField foundListField;
        /**
         * Set only when foundListField is non-null, and used to check that the query result
         * carries the column.
         */
        String propName;
        QueryBuilderSelectFields queryBuilderSelectFields;
        boolean isFlex;
    }
}
