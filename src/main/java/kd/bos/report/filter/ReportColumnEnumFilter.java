/*
 * Serves the distinct-value dropdown of a report column header filter. It reads the column's
 * values from the report task result and turns base data ids into display text with an ORM query.
 * It then sends one page of values to the client control through "setEnumFilterItems". Each page
 * is looked up first in a full per-column cache written by cacheEnumFilterItems, then in values
 * resolved by earlier pages, and only then by re-reading the report rows. Both caches and the last
 * search key live in the view's page cache under keys built from the report list key, so instances
 * share state through it.
 */
package kd.bos.report.filter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.ReportBatchLoadInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.sdk.annotation.SdkInternal;

// 报表字段枚举过滤器，获取并缓存报表列的枚举值
@SdkInternal
public class ReportColumnEnumFilter {
    private final static Log log = LogFactory.getLog(ReportColumnEnumFilter.class);
    /**
     * Suffix of the page cache big object that holds, per column data index, a map from each raw
     * value as a string to its display value, filled as pages are fetched.
     */
    private static final String LOADED_VALUE = "loadedValue"; // 已加载的值
    /**
     * Suffix of the page cache big object that holds, per column data index, the complete list of
     * display values written by cacheEnumFilterItems.
     */
    private static final String ENUM_FILTER_ITEM_FULL_CACHE = "enumFilterItemFullCache"; // 全量枚举缓存的key
    /**
     * Plain page cache key with no report key prefix; this class only removes it, in
     * clearLoadCache.
     */
    private static final String BOS_REPORT_ENUM_FILTER_ITEMS_START = "bos_report_enumFilterItems_start"; // 报表列枚举过滤项的开始
    /**
     * Supplies the task result, view, page cache and control key; when null, both public fetch
     * methods return without doing anything.
     */
    private ReportList reportList;

    /**
     * Compared against column field keys after their dots become underscores, so "org.name" is
     * matched by "org_name".
     */
    private String fieldName; // 列字段名称

    /**
     * Case-sensitive substring filter on values, where blank means no filtering; it is also saved
     * to the page cache so a later call can tell whether the search changed.
     */
    private String searchKey; // 搜索关键词

    // 分页参数
    private int start = 0; // 起始位置
    /**
     * Page length without a search, batch size for base data id queries, and the "size" reported
     * to the client.
     */
    private static final int PAGE_SIZE = 200; // 每页大小
    /**
     * Offsets at or past this limit are never served; with a search the page length is raised to
     * it.
     */
    private static final int MAX_LOAD_SIZE = 1000; // 最大加载数量

    // 字段映射缓存
    private Map<String, ReportColumn> columnMap = new HashMap<>(0);

    /**
     * Leaves fieldName null, so getEnumFilterItems sends an empty page and cacheEnumFilterItems
     * finds no column and removes the full cache.
     */
    public ReportColumnEnumFilter(ReportList reportList) {
        this.reportList = reportList;
    }

    /**
     * start is the offset of the first value of the requested page within the column's value list.
     */
    public ReportColumnEnumFilter(ReportList reportList, String fieldName, String searchKey, int start) {
        this.reportList = reportList;
        this.fieldName = fieldName;
        this.searchKey = searchKey;
        this.start = start;
    }

    // 获取枚举过滤项
    public void getEnumFilterItems() {
        try {
            if (this.reportList == null) {
                return;
            }

            // Keeps first-seen order and drops duplicates, which matters when cached and freshly
            // fetched values overlap in getFilterValues.
            Set<Object> values = new LinkedHashSet<>(PAGE_SIZE);
            boolean hasNext = false;

            // No field, or an offset at or beyond 1000, gives an empty page with next false.
            if (StringUtils.isNotBlank(fieldName) && start < MAX_LOAD_SIZE) {
                int pageSize = StringUtils.isBlank(searchKey) ? PAGE_SIZE : MAX_LOAD_SIZE;
                // Example: no search and start 900 gives pageSize 200 and length min(200, 100) =
                // 100; a search with start 0 gives length 1000.
                int length = (MAX_LOAD_SIZE - start) > pageSize ? pageSize : (MAX_LOAD_SIZE - start);

                // 获取报表数据和列信息
                ReportTaskResult reportTaskResult = reportList.getAbstractReportModel().getReportTaskResult();
                ReportColumn reportColumn = getReportColumn(reportTaskResult, fieldName);

                // 只有支持的类型才返回数据
                if (reportColumn != null && isSupportOptionValueProp(reportColumn.getFieldProperty())) {
                    // Columns that are neither base data nor single-line text leave the page
                    // empty.
                    hasNext = getFilterValues(reportTaskResult, values, reportColumn, length);
                }
            }

            // 构建返回结果
            Map<String, Object> data = new HashMap<>(16);
            data.put("data", values);
            data.put("next", hasNext);
            data.put("k", fieldName);
            data.put("size", PAGE_SIZE);
            data.put("start", start);

            // 调用JS控制方法设置枚举过滤项
            IClientViewProxy clientViewProxy = reportList.getView().getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(reportList.getKey(), "setEnumFilterItems", new Object[]{data});
        } catch (KDBizException e) {
            log.error("获取表头枚举过滤项异常", e);
            // Business exceptions keep their message and reach the caller unchanged.
            throw e;
        } catch (Exception e) {
            // An expired cached report dataset surfaces as an AlgoException with this message
            // prefix and becomes a prompt to refresh or query again.
            if (e instanceof AlgoException && e.getMessage() != null && e.getMessage().startsWith("Cache dataset not found or timed out")) {
                throw new KDBizException(ResManager.loadKDString("缓存失效导致无法展示数据，请刷新或重新查询。", "TableHeadFilter_4", "bos-form-core"));
            }
            log.error("获取表头枚举过滤项异常", e);
            // Every other failure is logged and rethrown as a business exception carrying the
            // original message.
            throw new KDBizException(String.format(ResManager.getKDString("ReportColumnEnumFilter_1", "bos-form-core"), e.getMessage()));
        }
    }

    // 缓存枚举过滤项
    public void cacheEnumFilterItems() {
        try {
            if (this.reportList == null) {
                return;
            }
            ReportTaskResult reportTaskResult = reportList.getAbstractReportModel().getReportTaskResult();
            String allEnumFilterItemKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), ENUM_FILTER_ITEM_FULL_CACHE);

            ReportColumn reportColumn = getReportColumn(reportTaskResult, fieldName);
            if (reportColumn == null || !isSupportOptionValueProp(reportColumn.getFieldProperty())) {
                // 如果不支持，删除缓存
                this.getPageCache().removeBigObject(allEnumFilterItemKey);
                return;
            }

            // The display property comes from the column the user filters on, before it may be
            // swapped for the referenced base data column below.
            String display = getBaseDataDisplay(reportColumn);
            // The cache is keyed by the visible column's data index, while values are read from
            // the referenced column's data index.
            String dataIndex = StringUtils.isBlank(reportColumn.getDateIndex()) ? reportColumn.getFieldKey() : reportColumn.getDateIndex();
            reportColumn = getBaseDataColumn(reportColumn);
            String filterDataIndex = StringUtils.isBlank(reportColumn.getDateIndex()) ? reportColumn.getFieldKey() : reportColumn.getDateIndex();

            IPageCache pageCache = this.getPageCache();
            // An existing full cache for this column is kept; only a missing or empty one is
            // built.
            List<Object> cachedEnumFilterItem = getAllCachedEnumFilterItem(pageCache, dataIndex);

            if (CollectionUtils.isEmpty(cachedEnumFilterItem)) {
                // 获取所有枚举值并缓存
                Tuple<List<Object>, Boolean> tuple = getEnumFilterValues(reportTaskResult, 0, 100000, filterDataIndex, reportColumn.getFieldProperty(), display, new HashMap<>(1000));

                // Reads up to 100000 values from offset 0, with a throwaway map as loaded values
                // so the loaded cache is untouched, while the current search key still filters
                // what is read. The stored map holds only this column, so it replaces a full cache
                // stored for another column of the report.
                Map<String, List<Object>> enumFilterItemMap = new HashMap<>(2);
                enumFilterItemMap.put(dataIndex, new ArrayList<>(tuple.item1));
                pageCache.putBigObject(allEnumFilterItemKey, SerializationUtils.toJsonString(enumFilterItemMap));
            }
        } catch (Exception e) {
            // Any failure is only logged, and the caller goes on without a full cache.
            log.warn("cachetEnumFilterItems error", e);
        }
    }

    /**
     * Fills values with one page and returns whether more exist, trying the full cache, then
     * values resolved by earlier pages, then the report rows.
     */
    private boolean getFilterValues(ReportTaskResult reportTaskResult, Set<Object> values, ReportColumn reportColumn, int length) {
        IPageCache pageCache = this.getPageCache();
        String dataIndex = StringUtils.isBlank(reportColumn.getDateIndex()) ? reportColumn.getFieldKey() : reportColumn.getDateIndex();

        // 先尝试从缓存中获取
        Map<String, Map<String, Object>> loadedEnumFilterItemMap = getLoadedEnumFilterItem(pageCache);
        // After a search key change this is an empty map, so values resolved under the old search
        // are not reused.
        Map<String, Object> loadedValues = getLoadedFieldEnumFilterItem(loadedEnumFilterItemMap, dataIndex);
        PageResult result = getEnumFilterItemFromCache(dataIndex, pageCache, new ArrayList<>(loadedValues.values()), this.start, length);

        // 如果缓存中没有数据或需要更多数据，则从数据源获取
        if (!result.found() || result.isNeedLoadMore(length)) {
            // A short cached page with more behind it is kept in values, then the page is fetched
            // again from start.
            if (result.found()) {
                values.addAll(result.getValues());
            }
            result = fetchFromDataSource(reportTaskResult, reportColumn, dataIndex, length, loadedEnumFilterItemMap);
        }

        // 缓存搜索关键词
        String lastSearchKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), "searchKey");
        // Saved only after the lookup above, so isSearchNotChange always compares against the key
        // of the previous call.
        pageCache.put(lastSearchKey, this.searchKey);

        if (result.found()) {
            // A page fetched from the same start holds the kept values again, so they are dropped
            // first and take no room. Example: length 200 with 50 kept and 200 fetched that hold
            // them adds all 200 fetched and returns true.
            values.removeAll(result.getValues());
            length = length - values.size();
            if (result.getValues().size() > length) {
                values.addAll(result.getValues().subList(0, length));
                return true;
            } else {
                values.addAll(result.getValues());
                return result.hasNext();
            }
        }

        return true;
    }

    /**
     * Returns at most length values from offset start, plus a flag for more. Each call reads rows
     * from 0 to the total count and pages in memory.
     */
    private Tuple<List<Object>, Boolean> getEnumFilterValues(ReportTaskResult reportTaskResult, int start, int length, String dataIndex, DynamicProperty fieldProperty, String display, Map<String, Object> loadedValues) {
        Integer totalCount = getTotalCount(reportTaskResult);
        // Text values are matched to the search key while rows are read; base data ids are
        // filtered later by a like condition on their display field.
        boolean isFilter = !(fieldProperty instanceof IBasedataField); // 非基础数据需要过滤匹配

        // 从数据源获取原始值
        Set<Object> originValues = getOriginValue(reportTaskResult, dataIndex, 0, totalCount, isFilter, loadedValues);

        // No row set, no values, or an offset past the distinct values gives an empty page with no
        // next.
        if (originValues == null || originValues.isEmpty() || start > originValues.size()) {
            return new Tuple<>(Collections.emptyList(), Boolean.FALSE);
        }

        List<Object> values = new ArrayList<>(length);
        Set<Object> processValues = new LinkedHashSet<>(length);

        // 处理每个原始值
        for (Object originValue : originValues) {
            // Stops once start + length values are resolved; queued values count only after they
            // are flushed.
            if (values.size() >= (start + length)) {
                break;
            }

            // Values already in loadedValues reuse their stored display value; the rest are queued
            // for processValuesByType.
            if (loadedValues.containsKey(String.valueOf(originValue))) {
                values.add(loadedValues.get(String.valueOf(originValue)));
            } else {
                processValues.add(originValue);
            }

            // 批量处理
            if (processValues.size() > 0 && processValues.size() % PAGE_SIZE == 0) {
                // Flushes every 200 queued values, keeping each base data IN query to at most 200
                // ids.
                values.addAll(processValuesByType(fieldProperty, processValues, display, loadedValues));
                processValues.clear();
            }
        }

        // 处理剩余的值
        values.addAll(processValuesByType(fieldProperty, processValues, display, loadedValues));

        // Ids without a display value are dropped, so values can be shorter than the raw distinct
        // values and start can land past its end.
        if (start > values.size()) {
            return new Tuple<>(Collections.emptyList(), Boolean.FALSE);
        }
        int toIndex = Math.min(start + length, values.size());
        // More is reported whenever start + length values were reached, even if none follow.
        // Example: start 200, length 200 and 400 values give items 200 to 399 and true; 350 values
        // give items 200 to 349 and false.
        return new Tuple<>(values.subList(start, toIndex), values.size() >= (start + length) ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Collects distinct non-blank values of dataIndex in row order; returns null without a row set
     * and an empty set when the column is absent.
     */
    private Set<Object> getOriginValue(ReportTaskResult reportTaskResult, String dataIndex, int start, int length, boolean isFilter, Map<String, Object> loadedValues) {
        ReportRowSet rowSet = reportTaskResult.getData(start, length, null);
        if (rowSet == null) {
            return null;
        }

        Set<Object> originValues = new LinkedHashSet<>(length);
        if (rowSet.containsColumn(dataIndex)) {
            while (rowSet.next()) {
                Object value = rowSet.getObject(dataIndex);
                if (value != null && !StringUtils.isBlank(String.valueOf(value))) {
                    // Text matches are also recorded in loadedValues under their string form,
                    // first value kept; base data ids are recorded only once their display text is
                    // found.
                    if (!isFilter || matchesSearchKey(value)) {
                        String valueStr = String.valueOf(value);
                        originValues.add(value);
                        if (isFilter && !loadedValues.containsKey(valueStr)) {
                            loadedValues.put(valueStr, value);
                        }
                    }
                }
            }
        }

        return originValues;
    }

    /**
     * Base data ids become display text; any other type is returned as the same set, so the caller
     * copies it before clearing.
     */
    private Set<Object> processValuesByType(IDataEntityProperty fieldProperty, Set<Object> originValues, String displayField, Map<String, Object> loadedValues) {
        if (fieldProperty instanceof IBasedataField) {
            // 基础数据需要批量查询
            IDataEntityType complexType = ((IBasedataField) fieldProperty).getComplexType();
            return batchQueryBaseData(originValues, complexType, displayField, loadedValues);
        } else {
            return originValues;
        }
    }

    /**
     * A blank key or a null value always matches.
     */
    private boolean matchesSearchKey(Object value) {
        if (StringUtils.isBlank(searchKey) || value == null) {
            return true;
        }
        return value.toString().contains(searchKey);
    }

    private Integer getTotalCount(ReportTaskResult reportTaskResult) {
        // 判断是否是大数据，是则取加载的数量，否则取总数
        boolean isLargeData = reportList.getReportListProxy().getByBatchInfo().isLargeData() &&
                reportTaskResult instanceof ReportByBatchTaskResult;
        // Only a by-batch task result flagged as large data counts just the rows loaded so far,
        // and 0 when load info is missing; otherwise the result's total, as getOriginValue reads
        // the whole result and not the rows the header filter keeps.
        if (isLargeData) {
            ReportByBatchTaskResult result = (ReportByBatchTaskResult) reportTaskResult;
            ReportBatchLoadInfo batchLoadInfo = result.getBatchLoadInfo();
            return batchLoadInfo == null ? 0 : batchLoadInfo.getLoadedRowCount();
        }
        return reportTaskResult.getTotalCount();
    }

    /**
     * Returns null when there is no task result, no columns, or no column matching fieldName.
     */
    private ReportColumn getReportColumn(ReportTaskResult reportTaskResult, String fieldName) throws InvocationTargetException, IllegalAccessException {
        if (reportTaskResult == null || CollectionUtils.isEmpty(reportTaskResult.getReportColumns())) {
            return null;
        }

        // 获取报表列信息
        List<ReportColumn> reportColumns = reportTaskResult.getReportColumnList();

        // 创建列名映射缓存
        columnMap = reportColumns.stream()
                .collect(Collectors.toMap(column -> {
                    // columnMap is rebuilt on each call and read later by getBaseDataColumn; when
                    // two columns map to the same key the first is kept.
                    String fieldKey = column.getFieldKey();
                    // 字段名中的点替换为下划线，与传入的字段名对应
                    fieldKey = fieldKey.replace(".", "_");
                    return fieldKey;
                }, Function.identity(), (o1, o2) -> o1));

        // On a match, the proxy's method is invoked reflectively with no receiver, the model's
        // entity type and all columns; its checked reflection exceptions are why this method
        // declares them.
        ReportColumn reportColumn = columnMap.get(fieldName);
        if (reportColumn != null) {
            // 填充字段属性
            reportList.getReportListProxy().getReportPropUtil_createReportType()
                    .invoke(null, reportList.getModel().getDataEntityType(), reportColumns);
        }

        return reportColumn;
    }

    /**
     * Uses the column's own display property when it refers to a base data property, else the
     * field's first display property, else null.
     */
    private String getBaseDataDisplay(ReportColumn reportColumn) {
        if (StringUtils.isNotBlank(reportColumn.getRefBasedataProp())) {
            return reportColumn.getDisplayProp();
        }

        String[] displayPropArr = EntityTypeUtil.getBasedataDisplayProps(reportColumn.getFieldProperty());

        if (displayPropArr != null && displayPropArr.length > 0) {
            return displayPropArr[0];
        }

        return null;
    }

    /**
     * Follows refBasedataProp to the column with that key, so values are read as ids from it;
     * otherwise the column itself is kept.
     */
    private ReportColumn getBaseDataColumn(ReportColumn reportColumn) {
        if (StringUtils.isNotBlank(reportColumn.getRefBasedataProp())) {
            ReportColumn baseDataColumn = columnMap.get(reportColumn.getRefBasedataProp());
            if (baseDataColumn != null) {
                return baseDataColumn;
            }
        }
        return reportColumn;
    }

    /**
     * A null property fails both instanceof tests and is rejected.
     */
    private boolean isSupportOptionValueProp(IDataEntityProperty property) {
        if (!(property instanceof BasedataProp) && !isSupportOptionValueTextProp(property)) {
            return false;
        }

        return true;
    }

    /**
     * Large text and text area properties are excluded even though they are TextProp too.
     */
    private boolean isSupportOptionValueTextProp(IDataEntityProperty property) {
        if (property instanceof TextProp && !(property instanceof LargeTextProp) && !(property instanceof TextAreaProp)) {
            return true;
        }

        return false;
    }

    /**
     * The loaded cache is consulted only when no full cache exists for this column.
     */
    private PageResult getEnumFilterItemFromCache(String dataIndex, IPageCache pageCache, List<Object> loadedEnumFilterItem, int startIndex, int length) {
        // 先尝试获取全量缓存
        PageResult result = getEnumFilterItemFromFullCache(dataIndex, pageCache, startIndex, length);
        if (!result.found()) {
            // 如果没有全量缓存，尝试获取已加载的缓存
            result = getEnumFilterItemFromLoadedCache(loadedEnumFilterItem, startIndex, length);
        }
        return result;
    }

    private PageResult getEnumFilterItemFromFullCache(String dataIndex, IPageCache pageCache, int startIndex, int length) {
        List<Object> cachedEnumFilterItem = getAllCachedEnumFilterItem(pageCache, dataIndex);

        if (CollectionUtils.isEmpty(cachedEnumFilterItem)) {
            return PageResult.notFound();
        }

        // Without a search the page is a plain slice. Example: 450 cached, start 400, length 200
        // gives items 400 to 449 and hasNext false, since 450 is not above 600.
        int size = cachedEnumFilterItem.size();
        int toIndex = startIndex + length;
        List<Object> values = new ArrayList<>(length);
        boolean hasNext;

        if (StringUtils.isBlank(this.searchKey)) {
            hasNext = size > toIndex;
            if (startIndex < size) {
                toIndex = Math.min(toIndex, size);
                values.addAll(cachedEnumFilterItem.subList(startIndex, toIndex));
            }
            return PageResult.found(values, hasNext);
        }

        // 有搜索关键词时的分页处理
        hasNext = true;
        // With a search, windows of length entries are scanned and filtered until length matches
        // are gathered or the list ends, so the page can exceed length. When startIndex is already
        // past the end, an empty page with hasNext true comes back, which makes getFilterValues
        // fetch from the rows.
        while (values.size() < length && startIndex < size) {
            hasNext = size > toIndex;
            toIndex = Math.min(toIndex, size);

            List<Object> cacheValues = cachedEnumFilterItem.subList(startIndex, toIndex);
            for (Object cacheValue : cacheValues) {
                if (matchesSearchKey(cacheValue)) {
                    values.add(cacheValue);
                }
            }
            startIndex = startIndex + length;
            toIndex = startIndex + length;
        }

        return PageResult.found(values, hasNext);
    }

    private PageResult getEnumFilterItemFromLoadedCache(List<Object> loadedEnumFilterItem, int startIndex, int length) {
        if (!CollectionUtils.isEmpty(loadedEnumFilterItem)) {
            int toIndex = startIndex + length;
            List<Object> values = new ArrayList<>(length);
            int size = loadedEnumFilterItem.size();

            // Since toIndex is never below start, this holds exactly when size exceeds start.
            // hasNext is always true, so a short slice triggers a fetch, e.g. 250 loaded, start
            // 200 and length 200 give 50 values.
            if (size > this.start || size > toIndex) {
                toIndex = Math.min(toIndex, size);
                values.addAll(loadedEnumFilterItem.subList(startIndex, toIndex));
                return PageResult.found(values, true);
            }
        }

        return PageResult.notFound();
    }

    private PageResult fetchFromDataSource(ReportTaskResult reportTaskResult, ReportColumn reportColumn, String dataIndex, int length, Map<String, Map<String, Object>> loadedEnumFilterItemMap) {
        IPageCache pageCache = this.getPageCache();
        // Loaded through the search-change check again, so after a search change the column starts
        // from an empty map.
        Map<String, Object> loadedValues = getLoadedFieldEnumFilterItem(loadedEnumFilterItemMap, dataIndex);
        String display = getBaseDataDisplay(reportColumn);
        reportColumn = getBaseDataColumn(reportColumn);
        String filterDataIndex = StringUtils.isBlank(reportColumn.getDateIndex()) ? reportColumn.getFieldKey() : reportColumn.getDateIndex();

        // 获取枚举值
        Tuple<List<Object>, Boolean> result = getEnumFilterValues(reportTaskResult, this.start, length, filterDataIndex, reportColumn.getFieldProperty(), display, loadedValues);

        // 更新缓存
        loadedEnumFilterItemMap.put(dataIndex, loadedValues);
        // Stored under the visible column's data index even when values came from the referenced
        // column; the whole map is written back.
        updateLoadedEnumFilterItem(pageCache, loadedEnumFilterItemMap);

        // Copied because the tuple holds a subList view.
        return PageResult.found(new ArrayList<>(result.item1), result.item2);
    }

    // 批量查询基础数据的显示值
    private Set<Object> batchQueryBaseData(Set<Object> originValues, IDataEntityType complexType, String displayField, Map<String, Object> loadedValues) {
        // Returns display values in the ids' original order and records each resolved id, as a
        // string, in loadedValues.
        if (CollectionUtils.isEmpty(originValues)) {
            return Collections.emptySet();
        }

        String id = complexType.getPrimaryKey().getName();
        // Filters on the base data primary key; with a search key the display field must also
        // contain it.
        QFilter idsFilter = new QFilter(id, "in", originValues);

        if (StringUtils.isNotBlank(this.searchKey)) {
            idsFilter.and(new QFilter(displayField, "like", "%" + this.searchKey + "%"));
        }

        // 查询基础数据
        Map<Object, Object> values = new HashMap<>(originValues.size());
        ORM orm = ORM.create();

        // Selects only the id and display field; try-with-resources closes the DataSet.
        try (DataSet dataSet = orm.queryDataSet(this.getClass().getName(), complexType.getName(), id + "," + displayField, new QFilter[]{idsFilter})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String value = row.getString(displayField);
                // Rows with a blank display value are left out, so their ids are dropped below.
                if (StringUtils.isNotBlank(value)) {
                    values.put(row.get(id), value);
                }
            }
        }

        // 使用LinkedHashSet保持原始顺序
        Set<Object> displayValues = new LinkedHashSet<>(originValues.size());
        // Ids with no row are skipped; two ids sharing one display text give one set entry, though
        // both are recorded in loadedValues.
        for (Object value : originValues) {
            Object displayValue = values.get(value);
            if (displayValue != null) {
                displayValues.add(displayValue);
                loadedValues.put(String.valueOf(value), displayValue);
            }
        }

        return displayValues;
    }

    /**
     * Parses the full cache from JSON on each call; an empty list means no cache or no entry for
     * dataIndex.
     */
    private List<Object> getAllCachedEnumFilterItem(IPageCache pageCache, String dataIndex) {
        String allEnumFilterItemKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), ENUM_FILTER_ITEM_FULL_CACHE);
        String allEnumFilterItemStr = pageCache.getBigObject(allEnumFilterItemKey);

        if (StringUtils.isNotBlank(allEnumFilterItemStr)) {
            Map<String, List<Object>> enumFilterItemMap = SerializationUtils.fromJsonString(allEnumFilterItemStr, Map.class);

            for (Map.Entry<String, List<Object>> entry : enumFilterItemMap.entrySet()) {
                if (StringUtils.equals(entry.getKey(), dataIndex)) {
                    return entry.getValue();
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * Returns a mutable map, new when nothing is stored; callers add to it and write it back.
     */
    private Map<String, Map<String, Object>> getLoadedEnumFilterItem(IPageCache pageCache) {
        String loadedValueKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), LOADED_VALUE);
        String loadedValueStr = pageCache.getBigObject(loadedValueKey);

        if (StringUtils.isNotBlank(loadedValueStr)) {
            return SerializationUtils.fromJsonString(loadedValueStr, Map.class);
        }

        return new HashMap<>(10);
    }

    /**
     * Other columns' entries stay in the outer map even when this column is reset.
     */
    private Map<String, Object> getLoadedFieldEnumFilterItem(Map<String, Map<String, Object>> loadedEnumFilterItemMap, String dataIndex) {
        return isSearchNotChange() ? loadedEnumFilterItemMap.getOrDefault(dataIndex, new LinkedHashMap<>(PAGE_SIZE)) : new LinkedHashMap<>(PAGE_SIZE);
    }

    /**
     * An empty map is not written, so a stored one is left in place.
     */
    private void updateLoadedEnumFilterItem(IPageCache pageCache, Map<String, Map<String, Object>> loadedEnumFilterItemMap) {
        if (!CollectionUtils.isEmpty(loadedEnumFilterItemMap)) {
            String loadedValueKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), LOADED_VALUE);
            pageCache.putBigObject(loadedValueKey, SerializationUtils.toJsonString(loadedEnumFilterItemMap));
        }
    }

    private boolean isSearchNotChange() {
        return StringUtils.equals(searchKey, this.getPageCache().get(String.format("%s_%s&&%s", "bos", reportList.getKey(), "searchKey")));
    }

    // 清除加载的枚举过滤项缓存
    public void clearLoadCache() {
        // Drops values resolved for all columns, the start key and the saved search key; the full
        // cache is left alone.
        IPageCache pageCache = this.getPageCache();
        String loadedValueKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), LOADED_VALUE);
        pageCache.removeBigObject(loadedValueKey);

        pageCache.remove(BOS_REPORT_ENUM_FILTER_ITEMS_START);

        String lastSearchKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), "searchKey");
        pageCache.remove(lastSearchKey);
    }

    // 清除完整的枚举过滤项缓存
    public void clearEnumFilterItemFullCache() {
        // Removes the full cache of every column of this report, so pages fall back to the loaded
        // cache and the rows.
        IPageCache pageCache = this.getPageCache();
        String allEnumFilterItemKey = String.format("%s_%s&&%s", "bos", reportList.getKey(), ENUM_FILTER_ITEM_FULL_CACHE);
        pageCache.removeBigObject(allEnumFilterItemKey);
    }

    private IPageCache getPageCache() {
        return this.reportList.getView().getPageCache();
    }

    // 内部类：分页结果
    private static class PageResult {
        /**
         * found separates "no cache entry" from an empty page.
         */
        private final List<Object> values;
        private final boolean hasNext;
        private final boolean found;

        private PageResult(List<Object> values, boolean hasMore, boolean found) {
            // A null list becomes empty, so getValues never returns null.
            this.values = values != null ? values : Collections.emptyList();
            this.hasNext = hasMore;
            this.found = found;
        }

        static PageResult found(List<Object> values, boolean hasMore) {
            return new PageResult(values, hasMore, true);
        }

        static PageResult notFound() {
            return new PageResult(null, false, false);
        }

        List<Object> getValues() {
            return values;
        }

        boolean hasNext() {
            return hasNext;
        }

        boolean found() {
            return found;
        }

        /**
         * 检查是否需要加载更多数据
         */
        boolean isNeedLoadMore(int length) {
            // Example: 50 values returned for a length of 200 with hasNext true needs more.
            return hasNext && values.size() < length;
        }
    }
}
