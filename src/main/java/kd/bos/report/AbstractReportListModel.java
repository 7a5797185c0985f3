/*
 * Runs a report list's query plugin and keeps its rows as the task result in the report cache,
 * keyed by page id and control key. Every read goes through that result: the control's
 * second-pass header filter and sort are applied on read, so a sort order of 0 gives the query
 * order back. Rows hold "fseq" (the 1-based number in what was read), every field of the query
 * and one value per column field key; base-data ids are replaced by the referenced rows. Tree
 * reports mark rows with "rowid" and "pid"; roots have no pid, a blank one or "0".
 */
package kd.bos.report;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.Col2ndFilterOption;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.IReportListDataPlugin;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportResultReadOption;
import kd.bos.entity.report.ReportServiceProxyPlugin;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;

/**
 * Data model of a report list: runs the query and reads windows of its result.
 */
public abstract class AbstractReportListModel implements IReportListModel {
    private static final String SEQ = "fseq";

    private IFormView view;
    private String pageId;
    private String ctrlId;
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private MainEntityType entityType;
    private boolean asynQuery;
    private String pluginClassName;
    private List<Plugin> reportQueryPlugins;
    private List<Plugin> pluginExtPlugins;
    private List<Map<String, String>> initField;
    private String dataSource;
    private String dataSourceId;
    private ReportQueryParam queryParam;
    private Object otherQueryParam;
    private String resultId;

    /**
     * Runs the query: plugins may veto it in verifyQuery, then see it in beforeQuery, change the
     * rows in processRowData and see it again in afterQuery. A vetoed query keeps the last result.
     */
    public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
        this.queryParam = queryParam;
        this.otherQueryParam = selectedObj;
        ReportViewPluginProxy proxy = getPluginProxy();
        if (proxy != null) {
            QueryEvent event = new QueryEvent(queryParam);
            proxy.fireVerifyQuery(event);
            if (event.isCancel()) {
                return;
            }
            proxy.fireBeforeQuery(queryParam);
        }
        IReportListDataPlugin plugin = createQueryPlugin(pluginClassName, reportQueryPlugins, queryParam);
        getReportCache().setReportTaskParam(pageId, ctrlId, new ReportTaskParam(plugin != null));
        List<String> columnNames = new ArrayList<>();
        columnNames.add(SEQ);
        DynamicObjectCollection rows = new DynamicObjectCollection(getRowType(), null);
        if (plugin != null) {
            try (DataSet dataSet = plugin.query(queryParam, selectedObj)) {
                readRows(dataSet, rows, columnNames);
            }
        }
        loadBasedata(rows);
        if (proxy != null) {
            proxy.fireProcessRowData(ctrlId, rows, queryParam);
        }
        resultId = UUID.randomUUID().toString();
        getReportCache().setReportTaskResult(pageId, ctrlId, new ReportByBatchTaskResult(columns, rows, columnNames));
        if (proxy != null) {
            proxy.fireAfterQuery(queryParam);
        }
    }

    /**
     * Creates the query plugin the way ReportList.initQueryPlugin does and injects the query
     * parameters into its private queryParam field; null when none is configured.
     */
    static IReportListDataPlugin createQueryPlugin(String className, List<Plugin> plugins, ReportQueryParam param) {
        IReportListDataPlugin plugin;
        if (!CollectionUtils.isEmpty(plugins)
                && (StringUtils.isEmpty(className) || className.equals(plugins.get(0).getClassName()))) {
            plugin = (IReportListDataPlugin) new ReportServiceProxyPlugin(plugins, 0).getQueryPlugIns().get(0);
        } else if (StringUtils.isNotEmpty(className)) {
            plugin = (IReportListDataPlugin) TypesContainer.createInstance(className);
        } else {
            return null;
        }
        if (plugin instanceof AbstractReportListDataPlugin) {
            try {
                Field field = AbstractReportListDataPlugin.class.getDeclaredField("queryParam");
                field.setAccessible(true);
                field.set(plugin, param);
            } catch (ReflectiveOperationException e) {
                throw new KDException(e, BosErrorCode.reportPluginInitError, "initial queryParam of AbstractReportListDataPlugin failure");
            }
        }
        return plugin;
    }

    private void readRows(DataSet dataSet, DynamicObjectCollection rows, List<String> columnNames) {
        if (dataSet == null) {
            return;
        }
        RowMeta meta = dataSet.getRowMeta();
        for (String name : meta.getFieldNames()) {
            columnNames.add(name);
        }
        List<ReportColumn> leaves = getLeafColumns();
        int seq = 0;
        while (dataSet.hasNext()) {
            Row data = dataSet.next();
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            row.set(SEQ, ++seq);
            for (int i = 0; i < meta.getFieldCount(); i++) {
                row.set(meta.getField(i).getName(), data.get(i));
            }
            for (ReportColumn col : leaves) {
                int index = StringUtils.isBlank(col.getDateIndex()) ? -1 : meta.getFieldIndex(col.getDateIndex());
                if (index >= 0) {
                    row.set(col.getFieldKey(), data.get(index));
                }
            }
            rows.add(row);
        }
        for (ReportColumn col : leaves) {
            if (!columnNames.contains(col.getFieldKey())) {
                columnNames.add(col.getFieldKey());
            }
        }
    }

    /**
     * Replaces the ids in base-data columns by the rows they refer to, so display properties can
     * be read through them.
     */
    private void loadBasedata(DynamicObjectCollection rows) {
        for (ReportColumn col : getLeafColumns()) {
            IDataEntityProperty prop = col.getFieldProperty();
            if (!(prop instanceof IBasedataField) || StringUtils.isNotBlank(col.getRefBasedataProp())) {
                continue;
            }
            String entityId = ((IBasedataField) prop).getBaseEntityId();
            Set<Object> ids = new LinkedHashSet<>();
            for (DynamicObject row : rows) {
                Object value = row.get(col.getFieldKey());
                if (value != null && !(value instanceof DynamicObject)) {
                    ids.add(value);
                }
            }
            if (ids.isEmpty() || EntityMetadataCache.getDataEntityType(entityId) == null) {
                continue;
            }
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
            String pk = type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
            Map<String, DynamicObject> refs = new HashMap<>();
            for (DynamicObject ref : ORM.create().load(entityId, new QFilter[]{new QFilter(pk, "in", new ArrayList<>(ids))})) {
                refs.put(String.valueOf(ref.get(pk)), ref);
            }
            for (DynamicObject row : rows) {
                Object value = row.get(col.getFieldKey());
                if (value != null && refs.containsKey(String.valueOf(value))) {
                    row.set(col.getFieldKey(), refs.get(String.valueOf(value)));
                }
            }
        }
    }

    /**
     * Runs the query again with the page's cached query parameters, so sorts and header filters
     * written into them since take effect.
     */
    public void refresh() {
        ReportQueryParam param = getReportCache().getReportQueryParam(pageId);
        submitTask(param != null ? param : queryParam, otherQueryParam);
    }

    public void close() {
        getReportCache().setReportTaskResult(pageId, ctrlId, null);
    }

    /**
     * A window of the rows; length 0 or less reads to the end. With a parent id only that
     * parent's children are read ("0" for the roots), numbered on from currentSeq when given.
     */
    public DynamicObjectCollection getRowData(int start, int length, String parentId, Integer currentSeq) {
        List<DynamicObject> visibleRows = getView2nd();
        if (parentId != null) {
            List<DynamicObject> children = new ArrayList<>();
            for (DynamicObject row : visibleRows) {
                String pid = row.getString(ReportTaskResult.PARENT_ID);
                boolean root = StringUtils.isBlank(pid) || "0".equals(pid);
                if ("0".equals(parentId) ? root : parentId.equals(pid)) {
                    children.add(row);
                }
            }
            visibleRows = children;
        }
        int from = Math.min(Math.max(start, 0), visibleRows.size());
        int to = length <= 0 ? visibleRows.size() : Math.min(visibleRows.size(), from + length);
        int seq = parentId != null && currentSeq != null ? currentSeq : from;
        DynamicObjectCollection rows = new DynamicObjectCollection(getRowType(), null);
        for (DynamicObject row : visibleRows.subList(from, to)) {
            row.set(SEQ, ++seq);
            rows.add(row);
        }
        return rows;
    }

    public DynamicObjectCollection getRowData(int start, int length) {
        return getRowData(start, length, null, null);
    }

    @Override
    public DynamicObject getRowData(int row) {
        DynamicObjectCollection rows = getRowData(row, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public int getRowCount() {
        return getView2nd().size();
    }

    /**
     * All rows as the grid shows them: with the second-pass filter and sort of this control
     * unless the read option turns them off.
     */
    private List<DynamicObject> getView2nd() {
        ReportTaskResult result = getReportTaskResult();
        if (result == null) {
            return new ArrayList<>(0);
        }
        Col2ndFilterOption option = null;
        ReportQueryParam param = getReportQueryParam();
        if (ReportResultReadOption.isRead2ndFilterData() && param != null) {
            option = param.getFilter().getCol2ndFilterOption(ctrlId);
        }
        return result.getRows(option);
    }

    /**
     * Sums of the decimal columns whose summary mode is 1 over all rows read, by field key.
     */
    public Map<String, Object> getSummaryValueMap() {
        Map<String, Object> sums = new HashMap<>();
        List<DynamicObject> rows = null;
        for (ReportColumn col : getLeafColumns()) {
            if (col instanceof DecimalReportColumn && ((DecimalReportColumn) col).getSummary() == 1) {
                rows = rows == null ? getView2nd() : rows;
                BigDecimal sum = BigDecimal.ZERO;
                for (DynamicObject row : rows) {
                    Object value = row.get(col.getFieldKey());
                    if (value instanceof Number) {
                        sum = sum.add(new BigDecimal(value.toString()));
                    }
                }
                sums.put(col.getFieldKey(), sum);
            }
        }
        return sums;
    }

    /**
     * The sums formatted with each column's scale.
     */
    public Map<String, Object> formatSummaryValue() {
        Map<String, Object> sums = getSummaryValueMap();
        for (ReportColumn col : getLeafColumns()) {
            if (sums.get(col.getFieldKey()) instanceof BigDecimal) {
                BigDecimal sum = (BigDecimal) sums.get(col.getFieldKey());
                sums.put(col.getFieldKey(), sum.setScale(((DecimalReportColumn) col).getScale(), RoundingMode.HALF_UP).toPlainString());
            }
        }
        return sums;
    }

    public void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data,
                                     NumberFormatProvider numberFormatProvider) {
        ReportViewPluginProxy proxy = getPluginProxy();
        if (proxy != null) {
            proxy.firePreProcessExportData(exportColumns, data, numberFormatProvider);
        }
    }

    private ReportViewPluginProxy getPluginProxy() {
        FormViewPluginProxy proxy = view == null ? null : view.getService(FormViewPluginProxy.class);
        return proxy instanceof ReportViewPluginProxy ? (ReportViewPluginProxy) proxy : null;
    }

    private DynamicObjectType getRowType() {
        return entityType != null ? entityType : new DynamicObjectType(ctrlId);
    }

    /**
     * The leaf columns in order, groups flattened.
     */
    protected List<ReportColumn> getLeafColumns() {
        List<ReportColumn> leaves = new ArrayList<>();
        addLeaves(columns, leaves);
        return leaves;
    }

    private static void addLeaves(List<AbstractReportColumn> cols, List<ReportColumn> leaves) {
        for (AbstractReportColumn col : cols) {
            if (col instanceof ReportColumn) {
                leaves.add((ReportColumn) col);
            } else if (col instanceof ReportColumnGroup) {
                addLeaves(((ReportColumnGroup) col).getChildren(), leaves);
            }
        }
    }

    public String getResultId() {
        return resultId;
    }

    public ReportTaskResult getReportTaskResult() {
        return getReportCache().getReportTaskResult(pageId, ctrlId);
    }

    public IReportCache getReportCache() {
        return ReportCacheManager.getInstance().getCache();
    }

    @Override
    public ReportQueryParam getReportQueryParam() {
        ReportQueryParam param = getReportCache().getReportQueryParam(pageId);
        return param != null ? param : queryParam;
    }

    @Override
    public Object getOtherQueryParam() {
        return otherQueryParam;
    }

    @Override
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /**
     * Keeps its own copy of the list, so column changes made through the model leave the
     * control's designer columns as they are.
     */
    public void setColumns(List<AbstractReportColumn> columns) {
        this.columns = new ArrayList<>(columns);
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCtrlId() {
        return ctrlId;
    }

    public void setCtrlId(String ctrlId) {
        this.ctrlId = ctrlId;
    }

    protected MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setAsynQuery(boolean asynQuery) {
        this.asynQuery = asynQuery;
    }

    public void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }

    public void setReportQueryPlugins(List<Plugin> reportQueryPlugins) {
        this.reportQueryPlugins = reportQueryPlugins;
    }

    public void setPluginExtPlugins(List<Plugin> pluginExtPlugins) {
        this.pluginExtPlugins = pluginExtPlugins;
    }

    public void setInitField(List<Map<String, String>> initField) {
        this.initField = initField;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}
