package kd.bos.report;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.IPrivacyGlobalControl;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.privacy.PlaineyeLogInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.Col2ndFilterOption;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.IReportListDataPlugin;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.entity.report.ReportResultReadOption;
import kd.bos.entity.report.ReportServiceProxyPlugin;
import kd.bos.entity.report.TreeDataMode;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.ClientBR;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.form.ClientProperties;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.TotalType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.rule.ReportClientRuleExecuteContext;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.constant.UserParaType;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.FlexEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.export.ExportManager;
import kd.bos.report.filter.ReportColumnEnumFilter;
import kd.bos.report.filter.TableHeadFilter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.report.processor.IReportColumnProcessor;
import kd.bos.report.processor.ReportColumnProcessorFactory;
import kd.bos.report.proxy.ReportListProxy;
import kd.bos.report.selection.ReportRowSelectWrapper;
import kd.bos.report.summate.ReportCalculateTotal;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.tips.IHotTipsService;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid control for report forms; it is also the close callback target of the column-config dialog
 * that listFieldsControl opens, and receives that dialog's result in closedCallBack.
 */
@KSObject
@SdkPublic
public class ReportList extends AbstractGrid implements ICloseCallBack {
    /**
     * Keys of the column metadata maps sent to the client; createColumn, combineRuntimeMeta and
     * buildGridConfigRowsWidth read and write the same maps under these names.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";
    private static final String DATA_INDEX = "dataIndex";
    private static final String IS_FIXED = "isFixed";
    private static final String TEXT_ALIGN = "text-align";
    private static final String HEADER = "header";
    private static final String CELL_STYLE_RULES = "cellStyleRules";
    private static final String ROW_STYLE_RULES = "rowStyleRules";
    private static final String FILTER = "filter";

    private static final String  VALUE = "Value";
    private static final String  VISIBLE = "visible";
    private static final String  SORT = "sort";
    private static final String  CHILDREN = "children";
    /**
     * Grid state entries for selection: NOT_SELECT_ROWS holds the 1-based row keys the user
     * unticked after selecting all rows, and getNotSelectedRows and selectRows read it.
     */
    private static final String SELECT_ROWS = "selRows";
    private static final String NOT_SELECT_ROWS = "notSelRows";

    public static final String OPERATETYPE_REPORT = "REPORT";
    private static final String FLEXORGIDFIELD = "flexorgidfield";
    /**
     * Upper bound for the page size: getPageRows and getPageRow clamp the field to it, and
     * setPageSize ignores any larger request.
     */
    private static final int MAX_PAGE_ROWS = 5000;

    private String reportPluginClassName;
    private List<Plugin> reportExtPlugins;
    private List<AbstractReportColumn> columns = new ArrayList<AbstractReportColumn>();
    /**
     * Created on first use by getReportModel and then reused, so every data read goes through the
     * same model instance and its cached result.
     */
    private AbstractReportListModel reportModel;
    private RptFieldControl rptFldCtrl = null;
    private String DataSource;
    private boolean colFilter = false;
    private boolean colSort = false;
    /**
     * When true, submitTask does not call initGrid after asking the model to run, so the grid has
     * to be built by a later call.
     */
    private boolean is_AsynQuery = false;
    private boolean defaultSelectRow = false;
    private String totalType;
    private boolean is_ShowSeq = true;//序号列是否显示，默认显示
    /**
     * Default page size of 200 rows; setPageRows keeps it unless given a positive value, while
     * setPageSize writes any value up to the maximum.
     */
    private int pageRows = 200;
    private String dataSourceId;
    private boolean selectedAll = false;
    private boolean asyncTotal = false;
    private boolean asyncDataCount = false;
    private boolean isShowCount = true;//total相关是否显示
    private static final Log log = LogFactory.getLog(ReportList.class);
    private static final String ISTREEREPORTLIST = "isTreeReportList";
    private static final String TREEEXPANDCOLID = "treeExpandColId";
    private static final String FLEX_PARAM= "flexParam";
    private static final String CONTROL_STATES = "controlstates";
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    /**
     * Row limits for second-level sorting and filtering; both start at zero, and only the order
     * setter caps its value, at 100000.
     */
    private int order2ndMaxRowCount = 0;
    private int filter2ndMaxRowCount = 0;
    public static Method reportPropUtil_createReportType;

    public int getOrder2ndMaxRowCount() {
        return order2ndMaxRowCount;
    }

    public int getFilter2ndMaxRowCount() {
        return filter2ndMaxRowCount;
    }

    public void setOrder2ndMaxRowCount(int order2ndMaxRowCount) {
        // Example: a request for 250000 is stored as 100000, while 5000 or a negative number is
        // stored unchanged.
        if (order2ndMaxRowCount > 100000) {
            order2ndMaxRowCount = 100000;
        }
        this.order2ndMaxRowCount = order2ndMaxRowCount;
    }

    public void setFilter2ndMaxRowCount(int filter2ndMaxRowCount) {
        this.filter2ndMaxRowCount = filter2ndMaxRowCount;
    }

    /**
     * 关闭报表列表的用户列配置
     */
    public void disableUserGridConfig(){
        // The flag is kept per control key in the page cache, so it lasts across requests of this
        // page; isDisableUserGridConfig reads it, after which getUserGridConfigRows returns an
        // empty list and postColsInfo stops saving column order.
        getView().getPageCache().put(String.format("%s_%s", "bos_disableUserGridConfig", getKey()), Boolean.TRUE.toString());
    }

    @SimplePropertyAttribute
    public List<Map<String, String>> getInitField() {
        return initField;
    }

    public void setInitField(List<Map<String, String>> initField) {
        this.initField = initField;
    }

    /**
     * Designer list of default column visibility, each map holding "fieldkey" and "isvisible".
     * createGrid hides columns with it and listFieldsControl seeds the dialog with it, but in both
     * places only while the user has no saved grid configuration.
     */
    private List<Map<String, String>> initField;

    @SimplePropertyAttribute
    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isAsyncTotal() {
        return asyncTotal;
    }

    public void setAsyncTotal(boolean asyncTotal) {
        this.asyncTotal = asyncTotal;
    }

    public void setAsyncDataCount(boolean asyncDataCount) {
        // Only a true value is written to the page cache; passing false later changes the field
        // but leaves an earlier cache entry in place.
        if (asyncDataCount) {
            getView().getPageCache().put(String.format("bos_%s_asyncDataCount", getKey()), Boolean.TRUE.toString());
        }
        this.asyncDataCount = asyncDataCount;
    }

    /**
     * Called for every cell built by packageData and for the raw value in getPlainText, in the
     * order they were added; each may replace the formatted value and add field keys to the row's
     * nolink and nomerge lists.
     */
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
        packageDataListeners.add(packageDataListener);
    }

    /**
     * Grouped by group name in buildClientRules, where rules with a blank group name are skipped
     * and the output of each group becomes one entry of the rule action map.
     */
    List<ClientBR> clientRules = new ArrayList<>();

    @CollectionPropertyAttribute(collectionItemPropertyType = ClientBR.class)
    public List<ClientBR> getClientRules() {
        return clientRules;
    }

    public void setClientRules(List<ClientBR> clientRules) {
        this.clientRules = clientRules;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = AbstractReportColumn.class)
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    @SimplePropertyAttribute
    public String getReportPluginClassName() {
        return reportPluginClassName;
    }

    public void setReportPluginClassName(String reportPluginClassName) {
        this.reportPluginClassName = reportPluginClassName;
    }

    @SimplePropertyAttribute
    public List<Plugin> getReportExtPlugins() {
        return reportExtPlugins;
    }

    public void setReportExtPlugins(List<Plugin> reportExtPlugins) {
        this.reportExtPlugins = reportExtPlugins;
    }

    @SimplePropertyAttribute
    public String getDataSource() {
        return DataSource;
    }

    public void setDataSource(String dataSource) {
        this.DataSource = dataSource;
    }

    @SimplePropertyAttribute(name = "ShowSeq")
    @DefaultValueAttribute("true")
    public boolean isShowSeq() {
        return is_ShowSeq;
    }

    /**
     * Zero and negative values are ignored, so the previous page size stays in effect.
     */
    public void setPageRows(int pageRows) {
        if (pageRows > 0) {
            this.pageRows = pageRows;
        }
    }

    public void setShowSeq(boolean is_ShowSeq) {
        this.is_ShowSeq = is_ShowSeq;
    }

    public boolean isAsynQuery() {
        return is_AsynQuery;
    }

    public void setAsynQuery(boolean is_AsynQuery) {
        this.is_AsynQuery = is_AsynQuery;
    }

    public String getTotalType() {
        return totalType;
    }

    public void setTotalType(String totalType) {
        // An unrecognised total type string yields no enum value, so the previous total type is
        // kept instead of being cleared.
        TotalType totalTypeEnum = TotalType.createTotalType(totalType);
        if (totalTypeEnum != null) {
            this.totalType = totalTypeEnum.getValue();
        }
    }

    public boolean isDefaultSelectRow() {
        return defaultSelectRow;
    }

    public void setDefaultSelectRow(boolean defaultSelectRow) {
        this.defaultSelectRow = defaultSelectRow;
    }

    @SimplePropertyAttribute(name = "SelectedAll")
    @DefaultValueAttribute("false")
    public boolean isSelectedAll() {
        return selectedAll;
    }

    @SimplePropertyAttribute(name = "ColFilter", displayName = "supports column header filtering")
    public boolean isColFilter() {
        return colFilter;
    }

    public void setColFilter(boolean colFilter) {
        this.colFilter = colFilter;
    }

    @SimplePropertyAttribute(name = "ColSort", displayName = "supports column header sorting")
    public boolean isColSort() {
        return colSort;
    }

    public void setColSort(boolean colSort) {
        this.colSort = colSort;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    private IReportCache reportCache;

    public IReportCache getReportCache() {
        // Fetched from the cache manager on first use and then held by this control; query
        // parameters, result limits and exception messages for the page are all read through it.
        if (reportCache == null) {
            reportCache = ReportCacheManager.getInstance().getCache();
        }
        return reportCache;
    }

    public boolean isShowCount() {
        return isShowCount;
    }

    public void setShowCount(boolean showCount) {
        isShowCount = showCount;
    }

    /**
     * Order matters: the tree flag and flex parameters are written to the page cache first so the
     * flag copied into the query parameter is the fresh one, and the query parameter is cached
     * under the page id before the model runs, because isFlatFiltered and getDefaultOrgField look
     * it up there later.
     */
    public void submitTask(ReportQueryParam reportParam, Object selectedObj) {
        setTreeReportList();
        setFlexParamMap();
        reportParam.setTreeReportList(Boolean.parseBoolean(getView().getPageCache().get(ISTREEREPORTLIST)));
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter != null) {
            // The concurrency limit is turned off for this query only when the show parameter
            // carries the exact string "false"; any other value, or none, leaves the custom
            // parameter untouched.
            if (formShowParameter.getCustomParam("bos_reportConcurrencyQueryLimit") != null && StringUtils.equals((CharSequence) formShowParameter.getCustomParam("bos_reportConcurrencyQueryLimit"), "false")) {
                reportParam.getCustomParam().put("bos_reportConcurrencyQueryLimit", "false");
            }
        }
        getReportCache().setReportQueryParam(getView().getPageId(), reportParam);
        //缓存是否异步合计值
        getView().getPageCache().put("isAsyncTotal", String.valueOf(isAsyncTotal()));
        String flag = getView().getPageCache().get("DirectExportExcel");
        getAbstractReportModel().submitTask(reportParam, selectedObj);
        // A synchronous query builds the grid straight away, unless the direct-export flag says
        // the page is exporting without showing results.
        if (!is_AsynQuery && !StringUtils.equals(flag, "exportExcelNoQuery")) {
            initGrid();
        }
    }
    //导出
    public String exportExcel() {
        // A new export manager is created around this control on every call, so each export reads
        // the current columns and model.
        return new ExportManager(this).exportExcel();
    }

    public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
        return new ExportManager(this).exportPdf(info, columnSetting);

    }

    //获取导出器
    public String getExcelExporter() {
        return "kd.bos.mvc.export.GridExcelExporter";
    }

    public String getPdfExporter() {
        return "kd.bos.mvc.export.GridPdfExporter";
    }

    /**
     * Reloads data into an existing grid without recreating its columns: selection state and
     * per-query caches are cleared first so stale totals are not reused, then the model is
     * refreshed and the first window is read again.
     */
    @KSMethod
    public void refresh() {
        clearEntryState();
        clearCache();
        getAbstractReportModel().refresh();
        Map<String, Object> data = null;
        // The second-level filter read option is turned on before each load, as initGrid,
        // getVirtualData and bindData also do; with paging one page is loaded, otherwise
        // getData(0, 0) is used.
        ReportResultReadOption.setRead2ndFilterData(true);
        if (isSupportSplitPage()) {
            data = getData(0, getPageRows());
            getView().getPageCache().put("lastGetVirtualDataStartIndex", String.valueOf(0));
        } else {
            data = getData(0, 0);
        }
        // With default row selection on, the first row (index 0) is marked as selected in the
        // payload sent to the client.
        if (isDefaultSelectRow()) {
            data.put("selectRows", new int[]{0});
        }
        clientViewProxy.setEntryProperty(getKey(), "data", data);
    }

    /**
     * Gives a report view plugin the chance to mark the list as a tree; without such a plugin the
     * event's defaults are cached. The three entries written here steer tree loading in
     * isTreeReport, isSupportSplitPage and isFlatFiltered.
     */
    private void setTreeReportList() {
        TreeReportListEvent event = new TreeReportListEvent();
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if(pluginProxy instanceof ReportViewPluginProxy){
            ((ReportViewPluginProxy)pluginProxy).setTreeReportList(event);
        }
        getView().getPageCache().put(ISTREEREPORTLIST,String.valueOf(event.isTreeReportList()));
        getView().getPageCache().put(TREEEXPANDCOLID,event.getTreeExpandColId());
        getView().getPageCache().put("bos_report_tree_col2ndResultMode", event.getCol2ndResultMode().name());
    }

    /**
     * Flex parameters are cached as JSON only when the plugin supplied some; otherwise an earlier
     * entry under the same key is left as it is.
     */
    private void setFlexParamMap(){
        FlexEvent event = new FlexEvent();
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if(pluginProxy instanceof ReportViewPluginProxy){
            ((ReportViewPluginProxy)pluginProxy).setFlexProperty(event);
        }
        if(!CollectionUtils.isEmpty(event.getFlexProperty())){
            getView().getPageCache().put(FLEX_PARAM,SerializationUtils.toJsonString(event.getFlexProperty()));
        }
    }

    /**
     * Builds the grid from scratch: clears per-query caches, reads the column list, sends the
     * column definitions through createGrid and then the first data window. With no columns it
     * logs and returns before touching the client, so the grid keeps what it showed before.
     */
    @KSMethod
    public void initGrid() {
        clearCache();

        IReportListModel reportModel = getReportModel();

        List<AbstractReportColumn> columns = getReportListProxy().getColumnList(reportModel);
        if (CollectionUtils.isEmpty(columns)) {
            log.info("未获取到报表列信息");
            return;
        }
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);

        List<GridConfigurationRow> gridConfigRows = getUserGridConfigRows();

        List<AbstractReportColumn> newColumns = new ArrayList<>();
        // Each column is deep-copied through Java serialization because createGrid hides the
        // sequence column and splits flex columns in place; working on copies keeps the proxy's
        // column list unchanged for the next build.
        columns.forEach(col -> newColumns.add(org.apache.commons.lang3.SerializationUtils.clone(col)));
        createGrid(clientViewProxy, newColumns, gridConfigRows, getUserOption());

        Map<String, Object> data;
        ReportResultReadOption.setRead2ndFilterData(true);
        if (isSupportSplitPage()) {
            int pageRows = getPageRows();
            data = getData(0, pageRows);
            // The loaded window is recorded so that later virtual-scroll calls can track which
            // ranges were last requested.
            getView().getPageCache().put("lastGetVirtualDataStartIndex", String.valueOf(0));
            getView().getPageCache().put("lastGetVirtualDataLength",String.valueOf(pageRows));
            setHottips();
        } else {
            data = getData(0, 0);
        }

        if (isDefaultSelectRow()) {
            data.put("selectRows", new int[]{0});
        }
        clientViewProxy.setEntryProperty(getKey(), "data", data);
        // Once data is in place, the placeholder panel defaultimagepanelap is hidden.
        getView().setVisible(Boolean.FALSE, new String[]{"defaultimagepanelap"});

    }

    /**
     * 初始化空表格
     */
    @KSMethod
    public void initEmptyGrid() {
        // Sends a zero-row payload with the keys a data load also carries (datacount, pagerows,
        // pid, queryId, rows, startIndex), so the client can draw an empty grid without running a
        // query.
        IClientViewProxy clientViewProxy = getView().getService(
                IClientViewProxy.class);
        Map<String, Object> data = new HashMap<String, Object>(10);
        data.put("datacount", 0);
        data.put("dataIndex", new HashMap<>(0));
        data.put("pagerows", getPageRows());
        data.put("pid", null);
        data.put("queryId", null);
        data.put("rows", new ArrayList<>(0));
        data.put("startIndex", 0);
        clientViewProxy.setEntryProperty(getKey(), "data", data);
    }

    public void loadAllData() {
        // Requests every row the model reports in one payload; for a tree report that is not
        // flat-filtered, getData still restricts the load to root nodes.
        IReportListModel model = getReportModel();
        Map<String, Object> data = getData(0, model.getRowCount());
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        clientViewProxy.setEntryProperty(getKey(), "data", data);
    }

    @KSMethod
    public void getVirtualData(int startIndex, int length) {
        ReportResultReadOption.setRead2ndFilterData(true);
        // In a tree that is neither expanded-all nor flat-filtered, virtual scrolling loads the
        // nodes under parent "0"; otherwise rows are loaded flat with no parent.
        if(isTreeReport() && !isFlatFiltered()){
            //树形下虚拟滚动只加载行深为1的节点（输入参数为'0'）
            getVirtualData(startIndex, length, "0");
        }else {
            getVirtualData(startIndex, length,null);
        }
        // The cache keeps the last two start indexes as "previous,current". Example: an entry "0"
        // and a start of 200 becomes "0,200"; a following start of 400 takes the second part and
        // becomes "200,400"; a blank entry becomes just the start index.
        String startIndexStr = getView().getPageCache().get("lastGetVirtualDataStartIndex");
        if (StringUtils.isNotBlank(startIndexStr)) {
            String[] split = startIndexStr.split(",");
            if (split.length > 1) {
                startIndexStr = String.format("%1$s,%2$s", split[1], startIndex);
            } else {
                startIndexStr = String.format("%1$s,%2$s", split[0], startIndex);
            }
        }else {
            startIndexStr = String.valueOf(startIndex);
        }
        getView().getPageCache().put("lastGetVirtualDataStartIndex", startIndexStr);
        getView().getPageCache().put("lastGetVirtualDataLength",String.valueOf(length));
        setHottips();
    }

    /**
     * 按父节点加载虚拟滚动数据
     * @param startIndex 起始行
     * @param length 要加载数据行数
     * @param parentId 树形报表的父节点id
     */
    @KSMethod
    public void getVirtualData(int startIndex, int length, String parentId) {
        // Same as the four-argument form with no current sequence number.
        getVirtualData(startIndex, length, parentId, null);
    }

    @KSMethod
    public void getVirtualData(int startIndex, int length, String parentId, Integer currentSeq) {

        Map<String, Object> data = getData(startIndex, length, parentId, currentSeq);

        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // The window is handed to the client method setVirtualData through preInvokeControlMethod,
        // instead of replacing the grid's data property as initGrid and refresh do.
        clientViewProxy.preInvokeControlMethod(getKey(), "setVirtualData", new Object[] { data });
    }

    @KSMethod
    public void close() {
        // Closing is handed to the model, which owns the query result.
        getAbstractReportModel().close();
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Only the column-config dialog's action id is handled here, and a null return value
        // leaves the grid unchanged; every other callback closes the report model.
        if ("reportFieldControl".equals(actionId)) {
            Map<String, Object> result = (Map<String, Object>) e.getReturnData();
            if (result != null) {
                String action = (String) result.get("action");
                GridConfigDAO gridConfigDAO = new GridConfigDAO();
                IClientViewProxy clientViewProxy = getView()
                        .getService(IClientViewProxy.class);
                Map<String, Object> option = (Map<String, Object>) result.get("option");
                String gridConfigStr = (String) result.get("gridConfig");
                List<GridConfigurationRow> configRows = SerializationUtils
                        .fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);

                // Flex maximum sizes held in the page cache win over what the dialog returned:
                // both the current and the last maximum of each matching row are set from the
                // cached string, for example "5" becomes 5.
                String flexMaxSizeShowMapStr = getView().getPageCache().get("flexMaxSizeShowMap");
                Map<String, String> flexMaxSizeShowMap = new HashMap<>();
                if (StringUtils.isNotEmpty(flexMaxSizeShowMapStr)) {
                    flexMaxSizeShowMap = SerializationUtils.fromJsonString(flexMaxSizeShowMapStr, Map.class);
                    for (GridConfigurationRow row : configRows) {
                        if (StringUtils.isNotEmpty(flexMaxSizeShowMap.get(row.getFieldKey()))) {
                            row.setLastFlexMaxSize(Integer.parseInt(flexMaxSizeShowMap.get(row.getFieldKey())));
                            row.setFlexMaxSize(Integer.parseInt(flexMaxSizeShowMap.get(row.getFieldKey())));
                        }
                    }
                }
                if ("setConfig".equals(action)) {
                    // Flex children returned under rep_flex_children_list are restored only onto
                    // rows whose own children list came back empty, so rows already carrying
                    // children keep them.
                    String childrenListStr = (String)result.get("rep_flex_children_list");
                    if(!StringUtils.isEmpty(childrenListStr)){
                        List<Map<String, List<GridConfigurationRow>>> list = SerializationUtils.fromJsonStringToList(childrenListStr,Map.class);
                        Map<String, List<GridConfigurationRow>> map = listToMap(list);
                        for ( GridConfigurationRow row :configRows) {
                            if(!CollectionUtils.isEmpty(map) && map.containsKey(row.getFieldKey()) && !CollectionUtils.isEmpty(map.get(row.getFieldKey())) && row.getChildren().size() == 0){
                                row.setChildren(map.get(row.getFieldKey()));
                            }
                        }
                    }

                    // The configuration is saved unless the dialog reports isChange as Boolean
                    // false; a missing or non-Boolean value still saves.
                    Object isChange = result.get("isChange");
                    if(!(isChange instanceof Boolean) || (Boolean)isChange){
                        getReportListProxy().saveGridConfig(configRows);
                    }
                    // Cached flex properties are dropped before the columns are rebuilt, so the
                    // split inside createGrid works from the configuration just returned.
                    getFlexColumnSplitService().clearFlexProperties();
                    List<AbstractReportColumn> newColumns = new ArrayList<>();
                    getReportListProxy().getColumnList(getReportModel())
                            .forEach(col -> newColumns.add(org.apache.commons.lang3.SerializationUtils.clone(col)));
                    // The reload decision compares the returned rows with the dialog's previous
                    // configuration and is taken before createGrid; the data is reloaded only
                    // after the new columns are sent.
                    boolean isRefresh = isNeedRefresh(result, configRows);
                    createGrid(clientViewProxy, newColumns, configRows, option);
                    if (isRefresh) {
                        refresh();
                    }
                } else if ("reset".equals(action)) {
                    // Reset deletes the stored configuration and rebuilds from this control's own
                    // designer columns with no configuration rows, so the default order, widths
                    // and visibility come back.
                    gridConfigDAO.deleteGridConfig(getView().getFormShowParameter().getFormId(), this.getEntryKey());
                    getFlexColumnSplitService().clearFlexProperties();
                    List<AbstractReportColumn> newColumns = new ArrayList<>();
                    columns.forEach(col -> newColumns.add(org.apache.commons.lang3.SerializationUtils.clone(col)));
                    createGrid(clientViewProxy, newColumns, null, option);
                }
            }
        } else {
            // Any callback other than the column-config dialog closes the model and its query
            // result.
            getAbstractReportModel().close();
        }
    }

    /**
     * Merges a list of maps into one; when two maps share a field key the later one wins.
     */
    private Map<String, List<GridConfigurationRow>> listToMap(List<Map<String, List<GridConfigurationRow>>> list ){
        Map<String, List<GridConfigurationRow>> map = new HashMap<>();
        for (Map<String, List<GridConfigurationRow>> listMap:list) {
            map.putAll(listMap);
        }
        return map;
    }

    /**
     * Opens the column-config dialog when the settings row is enabled. Widths come from the
     * client's current layout, and two configurations are passed: one built from column metadata
     * alone and one merged with the user's saved rows. Closing the dialog returns to
     * closedCallBack under the reportFieldControl action id.
     */
    public void listFieldsControl(List<Map<String, Object>> columnsWidthInFrontEnd) {
        if (isHasSettingRow()) {
            Map<String, Integer> column2Width = new HashMap<String, Integer>(16);
            for (Map<String, Object> reportColumn : columnsWidthInFrontEnd) {
                String key = (String) reportColumn.get("k");
                String colWidth = reportColumn.get("w").toString();
                try {
                    // Widths are parsed as doubles and truncated, so "120.7" becomes 120; an
                    // unparseable width shows a notification and that column is left out of the
                    // width map, which later gives it width 0.
                    Integer width = Double.valueOf(colWidth).intValue();
                    column2Width.put(key, width);
                } catch (Exception e) {
                    getView().showErrorNotification(key + "is a invalid number");
                }
            }
            List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>(10);
            List<AbstractReportColumn> columns = getReportListProxy().getColumnList(getReportModel());
            getFlexColumnSplitService().setCallParam("listFieldsControl");
            getFlexColumnSplitService().splitFlextColumn(columns);
            for (AbstractReportColumn item : columns) {
                Map<String, Object> col = item.createColumn();
                cols.add(col);
            }
            GridConfigRenderUtils.setListColumnFixed(cols, getFreezeList());
            CloseCallBack closeCallBack = new CloseCallBack();
            FormShowParameter parameter = new FormShowParameter();
            // Built without saved rows, so it holds the metadata-only defaults and is passed to
            // the dialog as resetGridConfig.
            List<GridConfigurationRow> resetGridConfig = buildGridConfigRowsWidth(cols, column2Width, null);
            parameter.setCustomParam("resetGridConfig", SerializationUtils.toJsonString(resetGridConfig));
            parameter.setCustomParam("formId", getView().getFormShowParameter().getFormId());
            parameter.setCustomParam("entityNum", getView().getFormShowParameter().getFormId());
            List<FlexGridConfigRow> flexGridConfig = new ArrayList<>();
            List<GridConfigurationRow> userGridConfigRows = getUserGridConfigRows();
            List<GridConfigurationRow> gridConfig = buildGridConfigRows(cols, column2Width, userGridConfigRows, flexGridConfig);
            // Designer visibility defaults are applied to the dialog rows only while the user has
            // no saved configuration.
            if (CollectionUtils.isEmpty(userGridConfigRows)) {
                GridConfigRenderUtils.setInitField(gridConfig, getInitField());
            }
            String formId = getView().getFormShowParameter().getFormId();
            DynamicObject dynamicObject = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(), formId, "bos_gridoptiontpl", UserParaType.GRID,
                    getKey());
            // Show-zero defaults to true when the user has no grid option record or the record
            // lacks the property; packageData and isNeedRefresh follow the same rule.
            boolean isshowzero = true;
            if (dynamicObject != null && dynamicObject.containsProperty("isshowzero")) {
                isshowzero = dynamicObject.getBoolean("isshowzero");
            }
            closeCallBack.setControlKey(getKey());
            closeCallBack.setActionId("reportFieldControl");
            parameter.setFormId("ide_gridconfig");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(closeCallBack);
            parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(gridConfig));
            parameter.setCustomParam("sourceType", "report");
            parameter.setCustomParam("gridConfigKey", getKey());
            parameter.setCustomParam("flexGridConfig", SerializationUtils.toJsonString(flexGridConfig));
            parameter.setCustomParam("initField", SerializationUtils.toJsonString(getInitField()));
            parameter.setCustomParam("isshowzero", SerializationUtils.toJsonString(isshowzero));
            // The dialog is told whether column configuration is allowed, which is the inverse of
            // the flag set by disableUserGridConfig.
            parameter.setCustomParam("bos_columnConfig", !isDisableUserGridConfig());
            getView().showForm(parameter);
        }
    }


    public void postColWidth(String columnKey, String width) {
        // Updates the width of one saved column and writes the whole saved list back; if the user
        // has no saved row for that key nothing is stored.
        List<GridConfigurationRow> userConfig = getReportListProxy().getUserGridConfigRows();
        Optional<GridConfigurationRow> gridConfigRow = userConfig.stream().filter(gridConfig -> gridConfig.getFieldKey().equals(columnKey)).findFirst();
        if (gridConfigRow.isPresent()) {
            GridConfigurationRow gridConfigurationRow = gridConfigRow.get();
            gridConfigurationRow.setColWidth(Integer.parseInt(width));
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            gridConfigDAO.saveGridConfig(getView().getFormShowParameter().getFormId(), this.getEntryKey(), userConfig);
        }
    }

    /**
     * Decides whether the grid offers its settings entry: listFieldsControl does nothing when it
     * is false, and createGrid sends it to the client as showGridConfig.
     */
    private boolean hasSettingRow = true;

    public boolean isHasSettingRow() {
        return hasSettingRow;
    }

    public void setHasSettingRow(boolean hasSettingRow) {
        this.hasSettingRow = hasSettingRow;
    }

    /**
     * Converts column metadata into configuration rows, reusing a saved row when one matches by
     * field key and building a new row otherwise. A reused row keeps its saved width, alignment
     * and flags but takes the current header, and its children are rebuilt from the metadata or
     * cleared when the metadata has none.
     */
    private List<GridConfigurationRow> buildGridConfigRowsWidth(Collection<Map<String, Object>> colsRunTimeMeta, Map<String, Integer> column2Width, List<GridConfigurationRow> userGridConfigRows) {
        List<GridConfigurationRow> configRows = new ArrayList(colsRunTimeMeta.size());
        Map<String, GridConfigurationRow> configRowMap = Collections.emptyMap();
        if (!CollectionUtils.isEmpty(userGridConfigRows)) {
            // Saved rows are indexed by field key; when keys repeat the first row wins.
            configRowMap = userGridConfigRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, Function.identity(), (o, o2) -> o));
        }

        for (Map<String, Object> reportColumnMeta : colsRunTimeMeta) {
            String key = (String) reportColumnMeta.get(DATA_INDEX);
            boolean visible = reportColumnMeta.get(VISIBLE) != null ? (Boolean) reportColumnMeta.get(VISIBLE) : true;
            // Hidden columns are skipped unless their key holds "___", the separator used for
            // generated flex child keys, and the sequence column is always skipped. Example:
            // hidden "amount" is dropped, hidden "x___y" is kept, and "fseq" is dropped even when
            // visible.
            if (!visible && !(key.contains("___")) || "fseq".equals(reportColumnMeta.get(DATA_INDEX))) {
                continue;
            }
            LocaleString header = (LocaleString) reportColumnMeta.get(HEADER);
            // Columns whose header is blank in the current language are left out of the
            // configuration.
            if (StringUtils.isBlank(header.getLocaleValue())) {
                continue;
            }
            // The merge map turns a runtime data index into the field key under which the
            // configuration is stored.
            String fieldKey = mergeMap.get(key) == null ? key : mergeMap.get(key);
            Object children = reportColumnMeta.get(CHILDREN);
            GridConfigurationRow gridConfigurationRow = configRowMap.get(fieldKey);
            if (gridConfigurationRow != null) {
                //国际化
                gridConfigurationRow.setFieldName(header);
                if (children != null) {
                    gridConfigurationRow.setChildren(buildGridConfigRowsWidth((List) children, column2Width, gridConfigurationRow.getChildren()));
                } else if (gridConfigurationRow.getChildren() != null && gridConfigurationRow.getChildren().size() > 0) {
                    gridConfigurationRow.getChildren().clear();
                }
                configRows.add(gridConfigurationRow);
                continue;
            }
            // New rows take the client width, or 0 when none was sent, and are marked hidden when
            // the metadata has the column invisible.
            Integer colWidth = column2Width.get(key) != null ? column2Width.get(key) : 0;
            boolean isFreeze = reportColumnMeta.get(IS_FIXED) != null ? (Boolean) reportColumnMeta.get(IS_FIXED) : false;
            gridConfigurationRow = new GridConfigurationRow(header, colWidth, (String) reportColumnMeta.get(TEXT_ALIGN), fieldKey, !visible, isFreeze);
            // When a flex maximum size is cached for this column, the metadata children are
            // discarded so the children can be generated below from the flex properties instead.
            String flexMaxSizeShowMapStr = getView().getPageCache().get("flexMaxSizeShowMap");
            Map<String, String> flexMaxSizeShowMap = new HashMap<>();
            if (StringUtils.isNotEmpty(flexMaxSizeShowMapStr)) {
                flexMaxSizeShowMap = SerializationUtils.fromJsonString(flexMaxSizeShowMapStr, Map.class);
                if (flexMaxSizeShowMap.containsKey(key)) {
                    //动态属性，优先使用值
                    children = null;
                }
            }
            //动态属性，设置显示的值
            if (children != null) {
                gridConfigurationRow.setChildren(buildGridConfigRowsWidth((List) children, column2Width, gridConfigurationRow.getChildren()));
            } else {
                //动态属性下的最大分裂个数和基础属性是否展开
                String isDefaultSplitMapStr = getView().getPageCache().get("isDefaultSplitMap");
                String flexFieldCanSplitMapStr = getView().getPageCache().get("flexFieldCanSplitMap");
                if (StringUtils.isNotEmpty(isDefaultSplitMapStr) && StringUtils.isNotEmpty(flexMaxSizeShowMapStr)
                         && StringUtils.isNotEmpty(flexFieldCanSplitMapStr)) {
                    Map<String, Boolean> flexFieldCanSplitMap = SerializationUtils.fromJsonString(flexFieldCanSplitMapStr, Map.class);

                    // Children are generated only for flex fields marked as splittable; the number
                    // shown defaults to 40 when no cached size exists, and rows past it are
                    // created hidden.
                    if (flexFieldCanSplitMap.containsKey(fieldKey) && flexFieldCanSplitMap.get(fieldKey)) {
                        int maxSize = 40;
                        String size = flexMaxSizeShowMap.get(fieldKey);
                        maxSize = size != null ? Integer.parseInt(size) : maxSize;
                        List<FlexProperty> flexPropertyList = getAllFlexProperties(fieldKey);
                        List<GridConfigurationRow> childrenList = getChildrenList(flexPropertyList, maxSize, fieldKey);
                        gridConfigurationRow.setChildren(childrenList);
                    }
                }
            }
            configRows.add(gridConfigurationRow);
        }

        return configRows;
    }

    /**
     * Builds the rows the dialog shows: flex settings are first folded into the saved rows, then
     * the metadata is ordered by them without overriding visibility, so a column visible in the
     * metadata still appears in the dialog carrying its saved hide flag.
     */
    private List<GridConfigurationRow> buildGridConfigRows(List<Map<String, Object>> colsRunTimeMeta, Map<String, Integer> column2Width, List<GridConfigurationRow> userGridConfigRows, List<FlexGridConfigRow> flexGridConfig) {
        List<GridConfigurationRow> gridConfigRows = getGridConfigRows(userGridConfigRows, flexGridConfig);
        List<Map<String, Object>> columnMeta = combineRuntimeMeta(colsRunTimeMeta, gridConfigRows, false);
        List<GridConfigurationRow> configRows = new ArrayList<GridConfigurationRow>(columnMeta.size());
        configRows.addAll(buildGridConfigRowsWidth(columnMeta, column2Width, gridConfigRows));
        return configRows;
    }

    /**
     * Cleans saved rows before use: a saved row of a flex field that needs no split, has saved
     * children and is not of flex type is left out, an empty alignment becomes "default", and
     * children are cleaned the same way. A null or empty list is returned as it is.
     */
    private List<GridConfigurationRow> filterGridConfigRows(List<GridConfigurationRow> userGridConfigRows) {
        if (CollectionUtils.isEmpty(userGridConfigRows)) {
            return userGridConfigRows;
        }
        List<GridConfigurationRow> configRows = new ArrayList<GridConfigurationRow>(userGridConfigRows.size());
        for (GridConfigurationRow row : userGridConfigRows) {
            //不需拆分的动态属性字段，跳过已保存的子列配置
            if (getFlexColumnSplitService().getFlexFieldList().contains(row.getFieldKey()) && !getFlexColumnSplitService().isNeedSplit(row.getFieldKey())
                    && !CollectionUtils.isEmpty(row.getChildren()) && !getFlexColumnSplitService().isFlexType(row.getFieldKey())) {
                continue;
            }
            //修复数据
            if (StringUtils.isEmpty(row.getTextAlign())) {
                row.setTextAlign("default");
            }
            configRows.add(row);
            // The row is added before its children are cleaned; because the same object is
            // updated, the returned list still sees the cleaned children.
            row.setChildren(filterGridConfigRows(row.getChildren()));
        }
        return configRows;
    }

    /**
     * Prepares saved rows for the dialog and fills flexGridConfig with one entry per splittable
     * flex field. With a value-based split the saved rows are returned untouched. With cached
     * default-split settings each splittable field takes its flex split and children from the
     * matching saved row, generating children when that row has none; with no saved rows, children
     * are generated with a maximum of 40.
     */
    private List<GridConfigurationRow> getGridConfigRows(List<GridConfigurationRow> userGridConfigRows, List<FlexGridConfigRow> flexGridConfig) {
        //如果是值分裂的表，无需设置动态展开属性
        FlexColumnSplitService flexColumnSplitService = getFlexColumnSplitService();
        if (null != flexColumnSplitService) {
            boolean splitByValues = flexColumnSplitService.isSpiltByValues();
            if(splitByValues){
                return userGridConfigRows;
            }
        }
        String isDefaultSplitMapStr = getView().getPageCache().get("isDefaultSplitMap");
        String flexMaxSizeShowMapStr = getView().getPageCache().get("flexMaxSizeShowMap");
        String flexFieldCanSplitMapStr = getView().getPageCache().get("flexFieldCanSplitMap");

        if (StringUtils.isNotEmpty(isDefaultSplitMapStr)) {
            Map<String, Boolean> isDefaultSplitMap = SerializationUtils.fromJsonString(isDefaultSplitMapStr, Map.class);
            Map<String, String> flexMaxSizeShowMap = SerializationUtils.fromJsonString(flexMaxSizeShowMapStr, Map.class);
            Map<String, Boolean> flexFieldCanSplitMap = SerializationUtils.fromJsonString(flexFieldCanSplitMapStr, Map.class);

            for (Map.Entry<String, Boolean> entry : isDefaultSplitMap.entrySet()) {
                if (flexFieldCanSplitMap.containsKey(entry.getKey()) && flexFieldCanSplitMap.get(entry.getKey())) {
                    FlexGridConfigRow flexGridConfigRow = new FlexGridConfigRow();
                    String key = entry.getKey();
                    // The cached size map must hold an entry for every splittable field in the
                    // default-split map, since the value is parsed as an integer here.
                    flexGridConfigRow.setFlexMaxSize(Integer.parseInt(flexMaxSizeShowMap.get(key)));
                    flexGridConfigRow.setDefaultSplit(entry.getValue());
                    flexGridConfigRow.setFieldKey(key);
                    if (!CollectionUtils.isEmpty(userGridConfigRows)) {
                        for (GridConfigurationRow row : userGridConfigRows) {
                            if (StringUtils.equals(row.getFieldKey(), key)) {
                                flexGridConfigRow.setFlexSplit(row.getFlexSplit());
                                if (row.getChildren().size() == 0) {
                                    int maxSize = 40;
                                    String size = flexMaxSizeShowMap.get(row.getFieldKey());
                                    maxSize = size != null ? Integer.parseInt(size) : maxSize;
                                    List<FlexProperty> flexPropertyList = getAllFlexProperties(row.getFieldKey());
                                    List<GridConfigurationRow> childrenList = getChildrenList(flexPropertyList, maxSize, row.getFieldKey());
                                    row.setChildren(childrenList);
                                }
                                flexGridConfigRow.setChildren(row.getChildren());
                            }
                        }
                    } else if (flexFieldCanSplitMap.containsKey(flexGridConfigRow.getFieldKey())) {
                        List<FlexProperty> flexPropertyList = getAllFlexProperties(flexGridConfigRow.getFieldKey());
                        List<GridConfigurationRow> childrenList = getChildrenList(flexPropertyList, 40, flexGridConfigRow.getFieldKey());
                        flexGridConfigRow.setChildren(childrenList);

                    }

                    addFlexGridConfig(flexGridConfig, flexGridConfigRow, flexFieldCanSplitMap);

                }
            }
        }else if (StringUtils.isNotEmpty(flexFieldCanSplitMapStr)) {
            // Without default-split settings, saved children of flex fields marked as not
            // splittable are cleared.
            Map<String, Boolean> flexFieldCanSplitMap = SerializationUtils.fromJsonString(flexFieldCanSplitMapStr, Map.class);

            for (GridConfigurationRow row : userGridConfigRows) {
                if (flexFieldCanSplitMap.containsKey(row.getFieldKey()) && !flexFieldCanSplitMap.get(row.getFieldKey()) && row.getChildren().size() != 0) {
                    row.setChildren(null);
                }
            }
        }
        // Every path except the value-based split ends with the same clean-up of saved rows.
        return filterGridConfigRows(userGridConfigRows);
    }

    /**
     * Reads the service field directly, so getFlexColumnSplitService must already have created it;
     * each caller reaches this after such a call.
     */
    private List<FlexProperty> getAllFlexProperties(String fieldKey){
        return flexColumnSplitService.getAllFlexProperties(fieldKey);
    }

    /**
     * True only when the cached map marks this flex field as expanding base properties; a blank
     * cache or a missing entry gives false.
     */
    private boolean isExpandBaseProp(String fieldKey) {
        String expandBasePropMapStr = getView().getPageCache().get("bos_report_flex_expandBasePropMap");
        if (StringUtils.isNotBlank(expandBasePropMapStr)) {
            Map<String, Boolean> expandBasePropMap = SerializationUtils.fromJsonString(expandBasePropMapStr, Map.class);
            Boolean val = expandBasePropMap.get(fieldKey);
            return Boolean.TRUE.equals(val);
        }
        return false;
    }

    /**
     * Creates one child row per flex property, keyed fieldKey + "___" + property number, or, when
     * base properties are expanded, one row per display property keyed with a further "___" and
     * the property key. A single counter runs across all rows, so every row from position maxSize
     * on is hidden.
     */
    private List<GridConfigurationRow> getChildrenList(List<FlexProperty> flexPropertyList, int maxSize, String fieldKey) {
        List<GridConfigurationRow> list = new ArrayList(flexPropertyList.size());
        int i = 0;
        for (FlexProperty flexProperty : flexPropertyList) {
            String dimFieldKey = fieldKey + "___" + flexProperty.getNumber();
            Map<String, LocaleString> displayProps = isExpandBaseProp(fieldKey)
                    ? getFlexColumnSplitService().getDisplayPropertyNames(flexProperty) : Collections.emptyMap();
            if (!displayProps.isEmpty()) {
                for (Map.Entry<String, LocaleString> entry : displayProps.entrySet()) {
                    GridConfigurationRow dispRow = new GridConfigurationRow();
                    dispRow.setFieldKey(dimFieldKey + "___" + entry.getKey());
                    dispRow.setFieldName(entry.getValue());
                    dispRow.setTextAlign("default");
                    // Example: maxSize 3 and two properties each with two display properties: the
                    // first property gives rows 0 and 1, the second gives row 2 shown and row 3
                    // hidden.
                    dispRow.setHide(i >= maxSize);
                    list.add(dispRow);
                    i++;
                }
            } else {
                GridConfigurationRow row = new GridConfigurationRow();
                row.setFieldKey(dimFieldKey);
                row.setFieldName(flexProperty.getName());
                row.setTextAlign("default");
                row.setHide(i >= maxSize);
                list.add(row);
                i++;
            }
        }
        return list;
    }

    /**
     * Replaces any entry with the same field key, then adds the new one back only if the field is
     * still splittable, so a field that stops being splittable loses its entry.
     */
    private void addFlexGridConfig(List<FlexGridConfigRow> flexGridConfig, FlexGridConfigRow flexGridConfigRow, Map<String, Boolean> flexFieldCanSplitMap) {
        Iterator iterator = flexGridConfig.iterator();
        while (iterator.hasNext()) {
            FlexGridConfigRow row = (FlexGridConfigRow) iterator.next();
            if (row.getFieldKey().equals(flexGridConfigRow.getFieldKey())) {
                iterator.remove();
            }
        }

        if (flexFieldCanSplitMap.containsKey(flexGridConfigRow.getFieldKey()) && flexFieldCanSplitMap.get(flexGridConfigRow.getFieldKey())) {
            flexGridConfig.add(flexGridConfigRow);
        }
    }

    /**
     * Creates the model by class name through the type container and copies this control's
     * settings into it once; setters called after the first call do not reach the existing model.
     * The entity type is set only when the view has a data model.
     */
    public IReportListModel getReportModel() {
        if (reportModel == null) {
            reportModel = (AbstractReportListModel) TypesContainer.createInstance("kd.bos.mvc.report.ReportListModel");
            reportModel.setView(getView());
            reportModel.setPageId(getView().getPageId());
            reportModel.setCtrlId(getKey());
            reportModel.setColumns(getColumns());
            IDataModel model = getView().getModel();
            if (model != null) {
                reportModel.setEntityType(model.getDataEntityType());
            }
            reportModel.setAsynQuery(this.isAsynQuery());
            reportModel.setPluginClassName(this.getReportPluginClassName());
            reportModel.setReportQueryPlugins(this.getReportQueryPlugins());
            reportModel.setPluginExtPlugins(this.getReportExtPlugins());
            reportModel.setInitField(this.getInitField());
            reportModel.setDataSource(this.getDataSource());
            reportModel.setDataSourceId(this.getDataSourceId());
        }
        return reportModel;
    }

    /**
     * Maps a runtime data index to the field key used in saved configuration;
     * buildGridConfigRowsWidth, combineRuntimeMeta, getColsRunTimeMeta and postColsInfo all
     * translate keys through it.
     */
    private Map<String, String> mergeMap = new HashMap<String, String>();
    private ReportListProxy reportListProxy;
    private FlexColumnSplitService flexColumnSplitService;

    public Map<String, String> getMergeMap() {
        return mergeMap;
    }

    public void setMergeMap(Map<String, String> mergeMap) {
        this.mergeMap = mergeMap;
    }

    /**
     * Replaces the map from the page cache when an entry exists; otherwise the map already held by
     * the control is returned.
     */
    public Map<String, String> getMergeMapFromCache() {
        String mergeMapStr = getView().getPageCache().get("report_mergemap");
        if (StringUtils.isNotEmpty(mergeMapStr)) {
            mergeMap = SerializationUtils.fromJsonString(mergeMapStr, Map.class);
        }
        return this.mergeMap;
    }

    public ReportListProxy getReportListProxy() {
        if (reportListProxy == null) {
            reportListProxy = new ReportListProxy(this);
        }
        return reportListProxy;
    }

    /**
     * Obtained from the view once and initialised with the page's entity type and this control;
     * init runs only on that first call, and the same service instance is reused afterwards.
     */
    public FlexColumnSplitService getFlexColumnSplitService() {
        if (flexColumnSplitService == null) {
            flexColumnSplitService = getView().getService(FlexColumnSplitService.class);
            flexColumnSplitService.setEntityType(EntityMetadataCache.getDataEntityType(getView().getEntityId()));
            flexColumnSplitService.setReportList(this);
            flexColumnSplitService.init();
        }
        return flexColumnSplitService;
    }

    /**
     * Tree reports do not support column filtering; the trace span records the cached flag and the
     * result, and try-with-resources closes it on every path.
     */
    private boolean isSupportFilter() {
        try (EntityTraceSpan span = EntityTracer.create(getClass().getSimpleName(), "isSupportFilter", EntityTraceHint.getHintDisLinkAPM())) {
            String isTreeReportList = getView().getPageCache().get(ISTREEREPORTLIST);
            boolean supportFilter = !Boolean.parseBoolean(isTreeReportList);
            span.addLocaleTag(ISTREEREPORTLIST, isTreeReportList);
            span.addLocaleTag("supportFilter", supportFilter);
            return supportFilter;
        }
    }

    /**
     * A report view plugin first sets sort and filter flags on the events, then the table head
     * filter processes the final choices against the leaf columns.
     */
    private void sortAndFilter(List<ReportColumn> columns,
                               List<SortAndFilterEvent> allColumns) {
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setSortAndFilter(allColumns);
        }
        TableHeadFilter tableHeadFilter = new TableHeadFilter(this);
        tableHeadFilter.afterSortAndFilterEvent(columns, allColumns);
    }

    /**
     * Collects cell style rules from a report view plugin and converts each to the client shape:
     * fieldKey, a style map with fc, bc and dg for fore colour, background colour and degree, and
     * cond for the condition. Without a plugin the list is empty.
     */
    private List<Map<String, Object>> getCellStyleRules() {
        List<CellStyleRule> cellStyleRules = new ArrayList<CellStyleRule>(16);
        FormViewPluginProxy pluginProxy = getView()
                .getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setCellStyleRules(cellStyleRules);
        }
        List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
        if (!CollectionUtils.isEmpty(cellStyleRules)) {
            for (CellStyleRule cellStyleRule : cellStyleRules) {
                Map<String, Object> styleRule = new HashMap<String, Object>();
                Map<String, Object> cellStyleContent = new HashMap<String, Object>();
                styleRule.put("fieldKey", cellStyleRule.getFieldKey());
                cellStyleContent.put("fc", cellStyleRule.getForeColor());
                cellStyleContent.put("bc", cellStyleRule.getBackgroundColor());
                cellStyleContent.put("dg", cellStyleRule.getDegree());
                styleRule.put("style", cellStyleContent);
                styleRule.put("cond", cellStyleRule.getCondition());
                rules.add(styleRule);
            }
        }
        return rules;
    }


    /**
     * Flattens groups depth-first into sort and filter events, skipping hidden, picture and
     * sequence columns. The map is keyed by field key, so for a repeated key the map holds the
     * later event while the list holds both.
     */
    private void addReportColumn(List<AbstractReportColumn> columns, List<SortAndFilterEvent> cols,
                                 Map<String, SortAndFilterEvent> map) {
        for (AbstractReportColumn col : columns) {
            if (col instanceof ReportColumnGroup) {
                List<AbstractReportColumn> children = ((ReportColumnGroup) col).getChildren();
                addReportColumn(children, cols, map);
            } else if (col instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) col;
                if (reportColumn.isHide() || reportColumn.isPicture() || "fseq".equals(reportColumn.getFieldKey())) {
                    continue;
                }
                SortAndFilterEvent event = new SortAndFilterEvent();
                event.setColumnName(reportColumn.getFieldKey());
                event.setDisplayName(reportColumn.getCaption());
                map.put(reportColumn.getFieldKey(), event);
                cols.add(event);
            }

        }

    }

    /**
     * Header map of a column group; text alignment is sent only when it differs from "default",
     * the header cell colour only when set, and the collapse flags only when the group is
     * collapsible.
     */
    private Map<String, Object> createColumn(ReportColumnGroup group) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(HEADER, group.getCaption());

        if (group.getCtlTips() != null) {
            map.put("tips", group.getCtlTips());
        }

        if (!"default".equals(group.getTextAlign())) {
            map.put("text-align", group.getTextAlign());
        }
        // 字段标识中的"."替换为"_"
        if (group.getFieldKey() != null) {
            map.put(DATA_INDEX, group.getFieldKey().replace(".", "_"));
        }

        if (StringUtils.isNotBlank(group.getTableHeaderCellBackColor())) {
            map.put("thcb", group.getTableHeaderCellBackColor());
        }

        //group添加可折叠属性
        if(group.isGroupCollapsible()) {
            map.put("groupcollapsible", group.isGroupCollapsible());
            map.put("groupdefaultcollapse", group.isGroupDefaultCollapse());
        }

        return map;
    }

    /**
     * Builds the client map of one column and, for groups, of all its descendants. Leaf columns
     * take their sort and filter flags from the events built by addReportColumn, so a visible
     * non-picture column must have an event there; a filterable leaf also gets filter info from
     * its column processor.
     */
    private Map<String, Object> createColumn(AbstractReportColumn item, Map<String, SortAndFilterEvent> map) {
        Map<String, Object> col = new HashMap<String, Object>();
        if (item instanceof ReportColumn) {
            col = item.createColumn();
            ReportColumn column = (ReportColumn) item;
            if ("fseq".equals(column.getFieldKey()) || column.isHide() || column.isPicture()) {
                col.put(SORT, false);
                col.put(FILTER, false);
            } else {
                col.put(SORT, map.get(column.getFieldKey()).isSort());
                col.put(FILTER, map.get(column.getFieldKey()).isFilter());
                if (map.get(column.getFieldKey()).isFilter()) {
                    IReportColumnProcessor processor = ReportColumnProcessorFactory.createReportColumnProcessor(column);
                    processor.setView(getView());
                    processor.setFieldKey(column.getFieldKey());
                    processor.setFieldType(column.getFieldType());
                    Map<String, Object> filterInfo = processor.createFilterInfo();
                    if (!filterInfo.isEmpty()) {
                        col.putAll(filterInfo);
                    }
                }
            }
        } else if (item instanceof ReportColumnGroup) {
            ReportColumnGroup group = (ReportColumnGroup) item;
            col = createColumn(group);
            List<Object> children = new ArrayList<Object>(10);
            for (AbstractReportColumn child : group.getChildren()) {
                children.add(createColumn(child, map));
            }
            // Merged groups put their children under "items" and cannot be sorted or filtered;
            // other groups use "children", the key doDesensitize and recursiveChildren look under.
            if (group.isMerge()) {
                col.put("items", children);
                col.put(SORT, false);
                col.put(FILTER, false);
            } else {
                col.put(CHILDREN, children);
            }
            if (group.isHeaderMerge()) {
                col.put("headerMerge", true);
            }
        } else {
            col = item.createColumn();
            col.put(SORT, false);
            col.put(FILTER, false);
        }

        return col;
    }

    /**
     * Applies designer visibility to one metadata entry, comparing keys on the part before the
     * first dot. A group whose key is marked invisible is removed as a whole; otherwise its
     * children are checked the same way and the group is removed once none remain.
     */
    private void removeByInitField(String key, Map<String, String> initFieldMap, Iterator<Map<String, Object>> combineRuntimeMetaIt, Map<String, Object> next) {
        String fieldKey = next.get(DATA_INDEX).toString().split("\\.")[0];
        if (StringUtils.equals(key, fieldKey) && next.get(CHILDREN) != null) {
            // Visibility is parsed with Boolean.parseBoolean, so any value other than "true" in
            // any case, such as "no", counts as hidden. Example: {"amount":"false"} removes the
            // column with data index "amount".
            if (initFieldMap.containsKey(fieldKey) && !Boolean.parseBoolean(initFieldMap.get(fieldKey))) {
                combineRuntimeMetaIt.remove();
            } else {
                List<Map<String, Object>> list = (List<Map<String, Object>>) next.get(CHILDREN);
                Iterator<Map<String, Object>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Map<String, Object> sonNext = iterator.next();
                    String sonKey = sonNext.get(DATA_INDEX).toString().split("\\.")[0];
                    removeByInitField(sonKey, initFieldMap, iterator, sonNext);

                }
                if (list.size() == 0) {
                    combineRuntimeMetaIt.remove();
                }
            }
        } else if (initFieldMap.containsKey(fieldKey) && !Boolean.parseBoolean(initFieldMap.get(fieldKey))) {
            combineRuntimeMetaIt.remove();
        }
    }

    /**
     * 遍历嵌套对象，再从尾部移除没有字段权限的列，如果嵌套对象里面也不存在元素也移除
     *
     * @param cols 嵌套对象数组
     * @return 是否移除了元素
     */
    private boolean removeByFieldRight(List<Map<String, Object>> cols, int loopCount) {
        // 最多递归5层
        if (loopCount > 5) {
            // Nesting is handled to five levels: called with 1 from createGrid, levels 1 to 5 are
            // checked and anything deeper is kept.
            return false;
        }

        // Walking from the end lets an entry be removed without shifting the indexes still to be
        // visited.
        int removeCount = 0;
        // 从尾部依次读取
        for (int i = cols.size() - 1; i >= 0; i--) {
            Map<String, Object> col = cols.get(i);
            Object children = col.get(CHILDREN);
            if (children instanceof List) {// 嵌套结构
                List<Map<String, Object>> items = (List<Map<String, Object>>) children;
                // 先移除子集
                boolean removeChild = removeByFieldRight(items, loopCount + 1);
                // 如果移除子集，且子集已为空，则将自己也移除
                if (removeChild && items.isEmpty()) {
                    // A group is removed only when this pass removed at least one of its children
                    // and left it empty, so a group that arrives empty stays.
                    cols.remove(i);
                    removeCount++;
                }
            } else {// key-value结构，移除无字段权限列
                if (!hasReadFieldRight((String) col.get(DATA_INDEX))) {
                    cols.remove(i);
                    removeCount++;
                }
            }
        }
        return removeCount > 0;
    }

    /**
     * Turns report columns into the client's column definitions in a fixed order: flex columns are
     * split in place, client rules and plugin sort, filter and style settings are gathered, each
     * column is converted and desensitized, then the list is merged with the user configuration,
     * stripped of columns without read right and of designer-hidden columns, and sent as one
     * createGridColumns action with the grid options.
     */
    private void createGrid(IClientViewProxy clientViewProxy, List<AbstractReportColumn> columns,
                            List<GridConfigurationRow> configRows, Map<String, Object> option) {
        // With the sequence column turned off the first column is hidden, which expects the first
        // column to be a plain report column.
        if (!isShowSeq()) {
            ((ReportColumn) columns.get(0)).setHide(true);
        }
        try {
            // The report entity type is built by a static method the proxy resolves by reflection,
            // given the page entity type and the flattened leaf columns; any failure is logged and
            // rethrown as a system error.
            getReportListProxy().getReportPropUtil_createReportType().invoke(null, getModel().getDataEntityType(),
                    getReportColumnList(columns));
        } catch (Exception e) {
            log.error(e);
            throw new KDException(e, BosErrorCode.systemError, new Object[]{e.getMessage()});
        }
        getFlexColumnSplitService().setCallParam("createGrid");
        getFlexColumnSplitService().splitFlextColumn(columns, configRows);

        Map<String, Object> args = new HashMap<String, Object>(20);

        Map<String, Object> ruleActions = buildClientRules();
        List<Map<String, Object>> columnsRuntimeMeta = new ArrayList<Map<String, Object>>(10);
        List<Map<String, Object>> combineRuntimeMeta = new ArrayList<>(columns.size());
        //添加过滤字段支持检查
        isSupportFilter();
        List<SortAndFilterEvent> allColumns = new ArrayList<>(10);
        Map<String, SortAndFilterEvent> map = new HashMap<>(16);
        addReportColumn(columns, allColumns, map);
        sortAndFilter(getReportColumnList(columns), allColumns);
        List<Map<String, Object>> cellStyleRules = getCellStyleRules();
        if (ruleActions.get(CELL_STYLE_RULES) != null) {
            cellStyleRules.addAll((List<Map<String, Object>>) ruleActions.get(CELL_STYLE_RULES));
        }
        // Rules are grouped by field key through String.valueOf, so a rule with no field key falls
        // under "null".
        Map<String, List<Map<String, Object>>> cellStyleRulesMap = cellStyleRules.stream()
                .collect(Collectors.groupingBy(m -> String.valueOf(m.get("fieldKey"))));

        for (AbstractReportColumn item : columns) {
            Map<String, Object> col = createColumn(item, map);
            List<Map<String, Object>> colCellStyleRules = new ArrayList<>();
            if (item instanceof ReportColumn) {
                if (cellStyleRulesMap.containsKey(((ReportColumn) item).getFieldKey())) {
                    colCellStyleRules = cellStyleRulesMap.get(((ReportColumn) item).getFieldKey());
                }
            } else if (item instanceof ReportColumnGroup) {
                List<Map<String, Object>> children = (List<Map<String, Object>>) col.get(CHILDREN);
                // For groups, rules are attached to each descendant map by its data index rather
                // than to the group map itself.
                recursiveChildren(cellStyleRulesMap, children);
            }
            doDesensitize(col, item);
            if (!colCellStyleRules.isEmpty()) {
                col.put(CELL_STYLE_RULES, colCellStyleRules);
            }
            // The sequence column is added first and kept out of the merge, so the user
            // configuration never moves it from the front.
            if ("fseq".equals(col.get(DATA_INDEX))) {
                combineRuntimeMeta.add(col);
            } else {
                columnsRuntimeMeta.add(col);
            }
        }

        GridConfigRenderUtils.setListColumnFixed(columnsRuntimeMeta, getFreezeList());
        // Visibility from the user configuration is applied here (true), unlike the dialog path,
        // which keeps metadata visibility.
        combineRuntimeMeta.addAll(combineRuntimeMeta(columnsRuntimeMeta, configRows, true));
        removeByFieldRight(combineRuntimeMeta, 1);

        Iterator<Map<String, Object>> combineRuntimeMetaIt = combineRuntimeMeta.iterator();
        List<GridConfigurationRow> gridConfigurationRowList = getUserGridConfigRows();
        Map<String, String> initFieldMap = new HashMap<>();
        // Designer visibility is used only while the user has no saved configuration; once one
        // exists it decides visibility on its own.
        if (CollectionUtils.isEmpty(gridConfigurationRowList)) {
            List<Map<String, String>> initFieldList = getInitField();
            if (!CollectionUtils.isEmpty(initFieldList)) {
                initFieldMap = initFieldListToMap(initFieldList);
            }
        }
        while (combineRuntimeMetaIt.hasNext()) {
            Map<String, Object> next = combineRuntimeMetaIt.next();
            if (!CollectionUtils.isEmpty(initFieldMap)) {
                removeByInitField(next.get(DATA_INDEX).toString().split("\\.")[0], initFieldMap, combineRuntimeMetaIt, next);
            }
        }

        List<String> fieldKeys = new ArrayList<>(10);
        // Columns a report view plugin lists are sent as mergeColumns; with none the key is left
        // out.
        setMergeColums(fieldKeys);
        if (!fieldKeys.isEmpty()) {
            args.put("mergeColumns", fieldKeys);
        }
        Map<String, Object> meta = new HashMap();
        meta.put("key", getKey());
        meta.put("methodname", "createGridColumns");
        args.put("rk", "rk");
        args.put("seq", "fseq");
        args.put("gridtype", "VIRTUALVIEWGRID");
        args.put("columns", combineRuntimeMeta);
        args.put(ROW_STYLE_RULES, ruleActions.get(ROW_STYLE_RULES));
        args.put("showGridConfig", isHasSettingRow());
        args.put("istreevirtualviewgrid", Boolean.parseBoolean(getView().getPageCache().get(ISTREEREPORTLIST)));
        if (isSelectedAll()) {
            args.put("selallrow", isSelectedAll());
        }
        if (isShowCount() == false) {
            args.put("showRowCount", isShowCount());
        }
        if (isAsyncTotal()) {
            args.put("asyncTotal", isAsyncTotal());
        }
        // Async row counting is checked through a fresh loader; when it is on the client gets the
        // atc flag.
        if (new ReportAsyncTotalLoader(this, clientViewProxy).isAsyncDataCount()) {
            args.put("atc", true);
        }
        if (StringUtils.isNotBlank(getTotalType())) {
            args.put("totalType", getTotalType());
        }
        // Cell summing defaults to true. A passed option map wins, and its value is read through
        // "" + value, so a present null becomes "null" and parses as false; without options the
        // stored user option is read.
        boolean isCellSum = true;
        if (!CollectionUtils.isEmpty(option)) {
            isCellSum = Boolean.parseBoolean("" + option.getOrDefault("iscellsum", "true"));
        } else {
            String formId = getView().getFormShowParameter().getFormId();
            DynamicObject dynamicObject = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(),
                    formId, "bos_gridoptiontpl", UserParaType.GRID, getKey());
            if (dynamicObject != null && dynamicObject.containsProperty("iscellsum")) {
                isCellSum = dynamicObject.getBoolean("iscellsum");
            }
        }
        // 默认是isCellSum是true
        args.put("isCellSum", isCellSum);
        //设置树形展开列
        if (getView().getPageCache().get(TREEEXPANDCOLID) != null && !StringUtils.isBlank(getView().getPageCache().get(TREEEXPANDCOLID))) {
            args.put("teci", getView().getPageCache().get(TREEEXPANDCOLID));
        }
        // Copy suppression is sent only when the public list parameter is true, while
        // checkbox-only below is sent whenever it is set, true or false.
        Object suppresscopy = ListSysPublicParameter.option("suppresscopy");
        if (suppresscopy != null && Boolean.parseBoolean(suppresscopy.toString())) {
            args.put("scp", true);
        }

        Object checkboxonly = ListSysPublicParameter.option("checkboxonly");
        if (checkboxonly != null) {
            args.put(ClientProperties.CheckBoxOnly, Boolean.parseBoolean(checkboxonly.toString()));
        }
        meta.put("args", new Map[]{args});
        clientViewProxy.addAction("InvokeControlMethod", meta);
    }

    /**
     * Saves the client's column order into the user's configuration. Leading hidden rows stay at
     * the front, each client key found in the saved rows brings along the hidden rows that
     * directly followed it, and unknown keys other than fseq become new rows translated through
     * the cached merge map. Nothing is saved when user configuration is disabled or the result is
     * empty.
     */
    @SdkInternal
    public void postColsInfo(List<Map<String, Object>> listColumns) {
        if (isDisableUserGridConfig()) {
            return;
        }
        List<String> colsOrderList = new ArrayList(listColumns.size());
        for (Map<String, Object> map : listColumns) {
            colsOrderList.add((String) map.get("k"));
        }
        List<GridConfigurationRow> configurationRowList = getUserGridConfigRows();
        List<GridConfigurationRow> newConfigurationRowList = new ArrayList(configurationRowList.size());
        List<String> gridFieldKeyList = configurationRowList.stream().map(GridConfigurationRow::getFieldKey).collect(Collectors.toList());
        // 开头连续的隐藏列先加入
        for (GridConfigurationRow gridConfigurationRow : configurationRowList) {
            if (!gridConfigurationRow.isHide()) {
                break;
            }
            newConfigurationRowList.add(gridConfigurationRow);
        }
        mergeMap = getMergeMapFromCache();
        // Example: saved rows [h1 hidden, a, h2 hidden, b] with client order [b, a] give [h1, b,
        // a, h2], because h2 travels with a.
        for (String s : colsOrderList) {
            if (gridFieldKeyList.contains(s)) {
                for (int i = 0; i < configurationRowList.size(); i++) {
                    if (StringUtils.equals(configurationRowList.get(i).getFieldKey(), s)) {
                        newConfigurationRowList.add(configurationRowList.get(i));
                        addHideColumn(configurationRowList, newConfigurationRowList, i);
                    }
                }
            } else {
                if (!StringUtils.equals("fseq", s)) {
                    GridConfigurationRow configurationRow = new GridConfigurationRow();
                    if (mergeMap.get(s) != null) {
                        configurationRow.setFieldKey(mergeMap.get(s));
                    } else {
                        configurationRow.setFieldKey(s);
                    }
                    configurationRow.setTextAlign("default");
                    newConfigurationRowList.add(configurationRow);
                }
            }
        }
        if (!kd.bos.entity.plugin.support.util.CollectionUtils.isEmpty(newConfigurationRowList)) {
            getReportListProxy().saveGridConfig(newConfigurationRowList);
        }
    }

    /**
     * 把紧跟在第i列之后的隐藏列加入新列表
     */
    private void addHideColumn(List<GridConfigurationRow> configurationRowList, List<GridConfigurationRow> newConfigurationRowList, int i) {
        // Adds the run of hidden rows right after position i and stops at the first visible row or
        // the end of the list.
        for (; i + 1 < configurationRowList.size() && configurationRowList.get(i + 1).isHide(); i++) {
            newConfigurationRowList.add(configurationRowList.get(i + 1));
        }
    }

    /**
     * Builds the metadata-only configuration from client widths the same way listFieldsControl
     * builds resetGridConfig, without looking at saved rows.
     */
    private List<GridConfigurationRow> getOriginGridConfig(List<Map<String, Object>> listColumns) {
        Map<String, Integer> column2Width = new HashMap<>(16);
        for (Map<String, Object> reportColumn : listColumns) {
            String key = (String) reportColumn.get("k");
            String colWidth = reportColumn.get("w").toString();
            try {
                Integer width = Double.valueOf(colWidth).intValue();
                column2Width.put(key, width);
            } catch (Exception e) {
                getView().showErrorNotification(key + "is a invalid number");
            }
        }
        List<Map<String, Object>> cols = new ArrayList<>(10);
        List<AbstractReportColumn> columns = getReportListProxy().getColumnList(getReportModel());
        getFlexColumnSplitService().setCallParam("listFieldsControl");
        getFlexColumnSplitService().splitFlextColumn(columns);
        for (AbstractReportColumn item : columns) {
            Map<String, Object> col = item.createColumn();
            cols.add(col);
        }
        GridConfigRenderUtils.setListColumnFixed(cols, getFreezeList());
        return buildGridConfigRowsWidth(cols, column2Width, null);
    }

    /**
     * 递归处理child的规则匹配
     */
    private void recursiveChildren(Map<String, List<Map<String, Object>>> cellStyleRulesMap, List<Map<String, Object>> children) {
        // Attaches cell style rules to every descendant map whose data index has rules, walking
        // down through "children".
        if (children != null) {
            for (Map<String, Object> child : children) {
                Object childCellStyleRules = cellStyleRulesMap.get(child.get(DATA_INDEX));
                if (childCellStyleRules != null) {
                    child.put(CELL_STYLE_RULES, childCellStyleRules);
                }
                recursiveChildren(cellStyleRulesMap, (List<Map<String, Object>>) child.get(CHILDREN));
            }
        }
    }

    /**
     * Indexes column metadata by its merge-mapped key, skipping entries without a data index; for
     * a repeated key the first entry wins, and the linked map keeps the original order.
     */
    private Map<String, Map<String, Object>> getColsRunTimeMeta(List<Map<String, Object>> colsRunTimeMeta) {
        if (CollectionUtils.isEmpty(colsRunTimeMeta)) {
            return new HashMap<>(0);
        }
        return colsRunTimeMeta.stream().filter(item -> item.get(DATA_INDEX) != null).collect(
                Collectors.toMap(item -> {
                    String key = item.get(DATA_INDEX).toString();
                    return mergeMap.get(key) == null ? key : mergeMap.get(key);
                }, Function.identity(), (o, o2) -> o, LinkedHashMap::new));
    }

    /**
     * 按用户列配置合并运行时列信息
     * <p>
     * 配置中存在的列按配置顺序排列，并覆盖冻结、对齐（及可选的显隐）；
     * 配置中不存在的列，按原顺序在前一个已排列的邻列之后插入，
     * 找不到时插在后一个已排列的邻列之前，都没有则追加到末尾
     *
     * @param columnsRuntimeMeta 运行时列信息
     * @param userConfig 用户列配置
     * @param isCoverVisible     : 是否需要覆盖文件设置的显隐
     * @return 排序后的列信息
     */
    private List<Map<String, Object>> combineRuntimeMeta(List<Map<String, Object>> columnsRuntimeMeta, List<GridConfigurationRow> userConfig, boolean isCoverVisible) {
        if (CollectionUtils.isEmpty(userConfig) || CollectionUtils.isEmpty(columnsRuntimeMeta)) {
            return columnsRuntimeMeta;
        }
        // Every entry must have a data index here, since it is read with toString.
        List<String> originKeys = new ArrayList(columnsRuntimeMeta.size());
        Map<String, Map<String, Object>> colsRunTimeMetaMap = new HashMap<>(columnsRuntimeMeta.size());
        for (int i = 0; i < columnsRuntimeMeta.size(); i++) {
            Map<String, Object> column = columnsRuntimeMeta.get(i);
            String originalKey = column.get(DATA_INDEX).toString();
            String key = mergeMap.getOrDefault(originalKey, originalKey);
            // 带分组的列，只以第一次出现为准
            if (originKeys.contains(key)) {
                continue;
            }
            colsRunTimeMetaMap.put(key, column);
            originKeys.add(key);
        }
        List<String> orderedKeys = new ArrayList(originKeys.size());
        Set<String> addedKeys = new HashSet<>(originKeys.size());
        Set<String> fixedKeys = new HashSet<>(originKeys.size());
        // size本身就比较小，直接采用contains和indexOf
        for (GridConfigurationRow row : userConfig) {
            Map<String, Object> columnMeta = colsRunTimeMetaMap.get(row.getFieldKey());
            if (columnMeta != null) {
                // Freeze and alignment always come from the saved row.
                columnMeta.put(IS_FIXED, row.isFreeze());
                if (row.isFreeze()) {
                    fixedKeys.add(row.getFieldKey());
                }
                if (isCoverVisible) {
                    // Example: metadata hidden and saved visible stays hidden; metadata visible
                    // and saved hidden becomes hidden. The configuration can hide a column but
                    // cannot show one the metadata hides.
                    boolean visible = columnMeta.get(VISIBLE) != null ? (boolean) columnMeta.get(VISIBLE) : true;
                    columnMeta.put(VISIBLE, !row.isHide() && visible);
                }
                columnMeta.put(TEXT_ALIGN, row.getTextAlign());
                // Children are merged with the saved row's children the same way; when the
                // metadata has no children the recursive call returns its null input and nothing
                // is written.
                List<Map<String, Object>> children = combineRuntimeMeta((List<Map<String, Object>>) columnMeta.get(CHILDREN), row.getChildren(), isCoverVisible);
                if (!CollectionUtils.isEmpty(children)) {
                    columnMeta.put(CHILDREN, children);
                }
                orderedKeys.add(row.getFieldKey());
                addedKeys.add(row.getFieldKey());
            } // 不再考虑被删除的列
        }
        // Columns absent from the configuration are placed next to their nearest already placed
        // neighbour. Example: metadata [a, b, c, d] and saved [c, a] give [c, a]; b follows a to
        // give [c, a, b]; d's nearest earlier neighbour is c, so it goes right after c, giving [c,
        // d, a, b].
        for (String key : originKeys) {
            if (addedKeys.contains(key)) {
                continue;
            }
            int index = findAnchor(key, originKeys, orderedKeys, addedKeys);
            if (index >= 0) {
                orderedKeys.add(index, key);
            } else {
                orderedKeys.add(key);
            }
            addedKeys.add(key);
        }
        // Freezing runs after ordering because it depends on the final positions.
        processFixedColumns(orderedKeys, fixedKeys, colsRunTimeMetaMap);
        List<Map<String, Object>> orderedColumns = new ArrayList(orderedKeys.size());
        for (String key : orderedKeys) {
            orderedColumns.add(colsRunTimeMetaMap.get(key));
        }
        return orderedColumns;
    }

    /**
     * Returns the insert position for a column missing from the configuration: just after the
     * nearest earlier metadata neighbour already placed, else just before the nearest later one,
     * else -1 to append.
     */
    private int findAnchor(String fieldKey, List<String> columns, List<String> orderedKeys, Set<String> addedColumn) {
        int index = columns.indexOf(fieldKey);
        // 逆向寻找最近支撑锚点
        for (int i = index - 1; i >= 0; i--) {
            String neighbor = columns.get(i);
            if (addedColumn.contains(neighbor)) {
                int neighborIndex = orderedKeys.indexOf(neighbor);
                if (neighborIndex != -1) {
                    return neighborIndex + 1;
                }
            }
        }
        // 正向寻找最近锚点
        for (int i = index + 1; i < columns.size(); i++) {
            String neighbor = columns.get(i);
            if (addedColumn.contains(neighbor)) {
                int neighborIndex = orderedKeys.indexOf(neighbor);
                if (neighborIndex != -1) {
                    return neighborIndex;
                }
            }
        }
        // 无锚点，则直接添加到末尾
        return -1;
    }

    /**
     * Marks every column before the last frozen one as frozen, so frozen columns form a prefix.
     * Example: frozen keys at positions 1 and 3 freeze positions 0 to 3; an empty set, or keys not
     * in the order, change nothing.
     */
    private void processFixedColumns(List<String> orderedKeys, Set<String> fixedColumns, Map<String, Map<String, Object>> columnMetaMap) {
        if (fixedColumns.isEmpty()) {
            return;
        }
        int maxFixedIndex = -1;
        for (String key : fixedColumns) {
            int currentIndex = orderedKeys.indexOf(key);
            if (currentIndex > maxFixedIndex) {
                maxFixedIndex = currentIndex;
            }
        }
        if (maxFixedIndex < 0) {
            return;
        }
        for (int i = 0; i < maxFixedIndex; i++) {
            Map<String, Object> meta = columnMetaMap.get(orderedKeys.get(i));
            if (meta != null) {
                meta.put(IS_FIXED, true);
            }
        }
    }

    /**
     * Runs the client rules group by group; every rule in a group executes against a context
     * holding both models and its precondition and appends to one shared list, which becomes the
     * group's entry. createGrid reads the entries named cellStyleRules and rowStyleRules.
     */
    private Map<String, Object> buildClientRules() {
        Map<String, Object> ruleActions = new HashMap<String, Object>(10);
        Map<String, List<ClientBR>> groupClientRules = new HashMap<>();
        for (ClientBR br : clientRules) {
            if (StringUtils.isBlank(br.getGroupName())) {
                continue;
            }
            if (groupClientRules.containsKey(br.getGroupName())) {
                List<ClientBR> groupRulesList = groupClientRules.get(br.getGroupName());
                groupRulesList.add(br);
            } else {
                List<ClientBR> groupRulesList = new ArrayList<>();
                groupRulesList.add(br);
                groupClientRules.put(br.getGroupName(), groupRulesList);
            }
        }
        for (Map.Entry<String, List<ClientBR>> entry : groupClientRules.entrySet()) {
            List<Map<String, Object>> myClientRules = new ArrayList<>();
            for (BR br : entry.getValue()) {
                ReportClientRuleExecuteContext clientRuleExecuteContext = new ReportClientRuleExecuteContext(getReportModel(), getModel(), br.getPreCondition(), myClientRules);
                br.execute(clientRuleExecuteContext);
            }
            ruleActions.put(entry.getKey(), myClientRules);
        }
        return ruleActions;
    }

    /**
     * 取数，树形报表未平铺过滤时只取根节点
     *
     * @param startIndex  取数起始行
     * @param length      取数行数
     */
    private Map<String, Object> getData(int startIndex, int length) {
        // Parent id "0" is used only for a tree that is neither expanded-all nor flat-filtered.
        if (isTreeReport() && !isFlatFiltered()) {
            return getData(startIndex, length, "0", null);
        } else {
            return getData(startIndex, length, null, null);
        }
    }

    /**
     * 获取用户列配置中各字段的动态属性拆分设置
     */
    private Map<String, Integer> getGridConfigRowMap() {
        // With no saved configuration an empty map is returned, so flex values are read without
        // split settings.
        List<GridConfigurationRow> gridConfigRows = getUserGridConfigRows();

        if (CollectionUtils.isEmpty(gridConfigRows)) {
            return Collections.emptyMap();
        }
        return getGridConfigRowMap(gridConfigRows);
    }


    /**
     * Flattens saved rows and all their children into field key to flex split value; a key
     * repeated later overwrites the earlier value.
     */
    private Map<String, Integer> getGridConfigRowMap(List<GridConfigurationRow> gridConfigRows) {

        Map<String, Integer> map = new HashMap<>(gridConfigRows.size());
        for (GridConfigurationRow gridConfigRow : gridConfigRows) {
            map.put(gridConfigRow.getFieldKey(), gridConfigRow.getFlexSplit());
            if (!CollectionUtils.isEmpty(gridConfigRow.getChildren())) {
                map.putAll(getGridConfigRowMap(gridConfigRow.getChildren()));
            }
        }
        return map;
    }

    /**
     * Central loader for every data payload: reads rows from the model, packages them against the
     * leaf columns and the saved flex split settings, then adds window and count keys, a
     * large-data end marker, the summary row and, under select-all, the client selection for these
     * rows.
     */
    private Map<String, Object> getData(int startIndex, int length, String parentId, Integer currentSeq) {
        AbstractReportListModel model = getAbstractReportModel();
        DynamicObjectCollection rowData = model.getRowData(startIndex, length, parentId, currentSeq);
        List<ReportColumn> cols = getReportListProxy().getReportColumnList(model.getColumns(), false);

        Map<String, Integer> gridConfigRowsMap = getGridConfigRowMap();

        Map<String, Object> data = packageData(rowData, cols, gridConfigRowsMap);

        data.put("startIndex", startIndex);
        data.put("pid", parentId);
        if(isTreeReport()) {
            data.put("treeFilterFlat", isFlatFiltered());
        }
        data.put("length", length);
        ReportAsyncTotalLoader reportAsyncTotalLoader = new ReportAsyncTotalLoader(this, clientViewProxy);
        // Without async counting, a report view plugin can override the row count; the override is
        // cached per control key, and the entry is removed when the plugin returns null.
        int rowCount = reportAsyncTotalLoader.getRowCount(data);
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if (!reportAsyncTotalLoader.isAsyncDataCount() && pluginProxy instanceof ReportViewPluginProxy) {
            Integer realDataCount = ((ReportViewPluginProxy) pluginProxy).resetDataCount();
            if (realDataCount != null) {
                getView().getPageCache().put(String.format("bos_%s_resetDataCount", getKey()), String.valueOf(realDataCount));
                rowCount = realDataCount;
                data.put("resetDataCount", true);
            } else {
                getView().getPageCache().remove(String.format("bos_%s_resetDataCount", getKey()));
            }
        }
        data.put("datacount", rowCount);
        data.put("pagerows", getPageRows());
        if (isSupportSplitPage()) {
            data.put("isSplitPage", true);
        }
        data.put("queryId", model.getResultId());
        ReportBatchQueryInfo byBatchInfo = getReportListProxy().getByBatchInfo();
        // In batched large-data mode the client is told when paging ends. Example: start 200, 50
        // rows read, all batches loaded and 250 rows in total gives 200 + 50 >= 250, so isLast is
        // set; exceeding the result limit at start + length also sets it and shows the limit
        // message.
        if (byBatchInfo.isLargeData()) {
            data.put("isLargeData", true);
            ReportByBatchTaskResult reportTaskResult = (ReportByBatchTaskResult) model.getReportTaskResult();
            //翻页的时候继续追加超限提示
            String limitMessage = appendLimitMessage(model, startIndex + length);
            if (StringUtils.isNotBlank(limitMessage)) {
                getView().showMessage(limitMessage);
                data.put("isLast", true); // 超最大行数限制，需要通知前端不能翻页
            } else if (reportTaskResult.getBatchLoadInfo().isAllBatchLoaded() && startIndex + rowData.size() >= reportTaskResult.getRowCount()) {
                data.put("isLast", true);
            } else if (rowCount == 0 && startIndex == 0) {
                data.put("datacount", 1);// 行数为0时按1行返回，以便继续翻页
                data.put("length", 1);
            }

        }

        Map<String, Object> formatSummaryValueMap = model.formatSummaryValue();
        Boolean isAsyncTotal = Boolean.parseBoolean(getView().getPageCache().get("isAsyncTotal"));
        // Without async totals a report view plugin may rewrite formatted totals through summary
        // events, and each event's value is written back; with async totals only the label row is
        // sent and no values are filled here.
        if (!isAsyncTotal) {
            List<SummaryEvent> summaryEvents = new ArrayList<>(16);
            setFloatButtomData(summaryEvents, cols, formatSummaryValueMap,
                    model.getSummaryValueMap());
            for (SummaryEvent summaryEvent : summaryEvents) {
                formatSummaryValueMap.put(summaryEvent.getColumnName(),
                        summaryEvent.getFormatSummaryValue());
            }
        }
        // The summary row is sent only when some total exists, with the localized total label in
        // its sequence cell.
        if (!CollectionUtils.isEmpty(formatSummaryValueMap)) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (isAsyncTotal) {
                Map<String, Object> seq = new HashMap<>(1);
                // 国际化
                seq.put("fseq", ResManager.loadKDString("合计", "ReportList_9", BOS_FORM_CORE));
                list.add(seq);
            } else {
                formatSummaryValueMap.put("fseq", ResManager.loadKDString("合计", "ReportList_9", BOS_FORM_CORE));
                list.add(formatSummaryValueMap);
            }
            data.put("floatBottomData", list);
        }
        // Runs last so select-all state is applied to the rows just loaded.
        selectRows(rowData, startIndex);
        return data;
    }

    // 获取带全选的选中行数
    protected int getSelectedRowsCount(int selectedRowsCount) {
        // Under select-all the count is total rows minus unticked rows; example: 1000 rows with 3
        // unticked gives 997. Otherwise the given count is returned as it is.
        if (getEntryState().isSelectAllRows()) {
            int rowCount = getReportModel().getRowCount();
            int[] notSelectedRows = getNotSelectedRows();
            return rowCount - notSelectedRows.length;
        }
        return selectedRowsCount;
    }

    /**
     * Reads the unticked rows from grid state as an int array; a failed read or a missing entry
     * gives an empty array.
     */
    public int[] getNotSelectedRows() {

        GridState entryState = getEntryState();
        List<Integer> notSelectRows;
        try {
            notSelectRows = (List<Integer>) entryState.get(NOT_SELECT_ROWS);
        } catch (Exception e) {
            return new int[0];
        }

        if (notSelectRows == null) {
            return new int[0];
        }
        int[] data = new int[notSelectRows.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = notSelectRows.get(i);
        }
        return data;
    }

    /**
     * Under select-all, turns the loaded window into 1-based row keys for the client, leaving 0
     * for rows the user unticked. Example: start 200, 3 rows and unticked [202] give [201, 0,
     * 203]. Paged grids get selectRows, others updateSelectRows, and the selected count follows.
     */
    private void selectRows(DynamicObjectCollection data, int seq) {
        //选中所有行
        boolean hasAllRows = getEntryState().isSelectAllRows();
        if (hasAllRows) {
            //选中数据
            int size = data.size();
            int[] selectedRowKeys = new int[size];
            List<Integer> noSelectRows = (List<Integer>) getEntryState()
                    .get(NOT_SELECT_ROWS);
            seq = seq + 1;
            for (int i = 0; i < size; i++) {
                if (!noSelectRows.contains(seq)) {
                    selectedRowKeys[i] = seq;
                }
                seq = seq + 1;
            }

            if (isSupportSplitPage()) {
                clientViewProxy.invokeControlMethod(getKey(), "selectRows", new Object[]{selectedRowKeys});
            } else {
                clientViewProxy.invokeControlMethod(getKey(), "updateSelectRows", new Object[]{selectedRowKeys});
            }

            Map<String, Object> selectedDataInfo = new HashMap<>(1);
            selectedDataInfo.put("selectedRowsCount", getSelectedRowsCount(selectedRowKeys.length));
            clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
        }
    }

    /**
     * Builds one summary event per decimal column whose summary mode is 1 and that has a formatted
     * total, then lets a report view plugin change them before getData writes them back.
     */
    private void setFloatButtomData(List<SummaryEvent> summaryEvents, List<ReportColumn> cols,
                                    Map<String, Object> formatSummaryValueMap, Map<String, Object> srcSummaryValueMap) {
        for (ReportColumn col : cols) {
            if (col instanceof DecimalReportColumn) {
                if (((DecimalReportColumn) col).getSummary() == 1) {
                    //只处理有合计值的列
                    if (formatSummaryValueMap.containsKey(col.getFieldKey())) {
                        SummaryEvent summaryEvent = new SummaryEvent();
                        summaryEvent.setColumnName(col.getFieldKey());
                        summaryEvent.setSrcSummaryValue(srcSummaryValueMap.get(col.getFieldKey()));
                        summaryEvent
                                .setFormatSummaryValue(formatSummaryValueMap.get(col.getFieldKey()));
                        summaryEvents.add(summaryEvent);
                    }
                }
            }
        }
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setFloatButtomData(summaryEvents);
        }
    }

    /**
     * The field control is created on first use and reused, so every read-right check goes through
     * one instance.
     */
    public boolean hasReadFieldRight(String colKey) {

        if (rptFldCtrl == null) {
            rptFldCtrl = new RptFieldControl(this);
        }
        return rptFldCtrl.hasReadFieldRight(colKey);
    }

    /**
     * Flex formatters are cached per field key across packageData calls; the org field and
     * base-property expansion are fixed when a field's formatter is first made.
     */
    Map<String, FlexValueFormatter> flexFormaterMap = new HashMap<>();
    private ReportRowSelectWrapper rowSelectWrapper;

    /**
     * Maps field key to its visibility string; a repeated field key keeps the last entry.
     */
    private Map<String, String> initFieldListToMap(List<Map<String, String>> initFieldList) {
        Map<String, String> resMap = new HashMap<String, String>(initFieldList.size());
        for (Map<String, String> map : initFieldList) {
            resMap.put(map.get("fieldkey"), map.get("isvisible"));
        }
        return resMap;
    }

    /**
     * 获取引用基础资料类型字段的脱敏字段返回
     * 引用基础资料字段本身不是脱敏字段，其displayprop字段可能是脱敏字段
     * @param reportColumn
     * @return
     */
    private IDataEntityProperty getDesensitizeProp(ReportColumn reportColumn) {
        // For a basedata column with a referenced property, walks the display property path
        // through nested basedata types to the property actually shown. Example: a path "x.y"
        // looks up x on the column's basedata type and, if x is basedata too, y on x's type; a
        // segment after a non-basedata property is skipped and the previous property kept.
        if (reportColumn == null) {
            return null;
        }
        if (reportColumn.getFieldProperty() instanceof BasedataProp) {
            // 引用基础资料类型
            IDataEntityProperty property = null;
            if (reportColumn.getRefBasedataProp() == null) {
                return null;
            }
            BasedataProp basedataProp = (BasedataProp) reportColumn.getFieldProperty();
            BasedataEntityType complexType = (BasedataEntityType) basedataProp.getComplexType();
            String displayProp = reportColumn.getDisplayProp();
            String[] refProp = displayProp.split("\\.");
            property = complexType.getProperty(refProp[0]);
            for (int i = 1; i < refProp.length; i++) {
                if (property instanceof BasedataProp) {
                    BasedataEntityType refBasedataType = (BasedataEntityType) ((BasedataProp) property).getComplexType();
                    property = refBasedataType.getProperty(refProp[i]);
                }
            }
            return property;
        }
        return null;
    }

    /**
     * Builds {dataindex, rows} for the client. Each row is a positional list: fseq under "rk" at
     * 0, one cell per readable column in flattened order from 1, and a trailing cprop map with
     * nolink and nomerge keys, so dataindex gives the position of every flattened column.
     */
    private Map<String, Object> packageData(DynamicObjectCollection pageData,
                                            List<ReportColumn> cols,
                                            Map<String, Integer> gridConfigRowsMap) {
        Map<String, Object> data = new HashMap<>();
        List<Object> rows = new ArrayList<Object>(pageData.size());
        Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
        dataIndex.put("rk", 0);
        int colIndex = 1;
        String formId = view.getFormShowParameter().getFormId();
        DynamicObject parameter = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(),
                formId, "bos_gridoptiontpl", UserParaType.GRID, getKey());
        // The show-zero choice read here is also cached in the page cache, where getPlainText
        // reads it back.
        boolean isshowzero = true;
        if (parameter != null && parameter.containsProperty("isshowzero")) {
            isshowzero = parameter.getBoolean("isshowzero");
        }
        //缓存是否显示零值
        getView().getPageCache().put("isshowzero_weiling", String.valueOf(isshowzero));
        Tuple<List<ReportColumn>, Map<String, List<String>>> flatColumns = prepareAndFlatColumns(cols, isshowzero);
        List<ReportColumn> dataIndexColumns = flatColumns.item1;
        Map<String, List<String>> flexChildColumns = flatColumns.item2;
        Set<String> visibleFlexColumns = new HashSet<>(10);
        boolean splitByValues = getFlexColumnSplitService().isSpiltByValues();
        String valueSizeStr = getView().getPageCache().get("bos_flex_value_size");
        Map<String, Integer> valueMap = new HashMap<>(10);
        if (StringUtils.isNotEmpty(valueSizeStr)) {
            valueMap = SerializationUtils.fromJsonString(valueSizeStr, Map.class);
        }
        // Dots become underscores in the client key, for example "org.name" is indexed as
        // "org_name".
        for (ReportColumn col : dataIndexColumns) {
            dataIndex.put(col.getFieldKey().replace(".", "_"), colIndex++);
        }
        //每个行数据中cols是一致的，差别只有返回的值，因此脱敏属性只需要获取一次
        for (ReportColumn reportColumn : cols) {
            IDataEntityProperty targetProp = getDesensitizeProp(reportColumn) != null ?
                    getDesensitizeProp(reportColumn) : reportColumn.getFieldProperty();
            // The per-page flag is computed without row data; getDesensitizeValue then checks each
            // row against its own data.
            reportColumn.setDesensitized(PrivacyCenterUtils.isDesensitizeField(targetProp, Lang.get().toString(), "LIST"));
        }
        dataIndex.put("cprop", colIndex++);
        data.put("dataindex", dataIndex);

        // Number formats and the flex formatting context are built once per page from all its
        // rows.
        NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(pageData, cols);
        FieldFormatContext formatContext = new FieldFormatContext((MainEntityType) null, this.getColumnDesc(cols),
                pageData);
        formatContext.setForExport(true);
        formatContext.setPerPageSize(pageData.size());
        for (DynamicObject dr : pageData) {
            final Map<String, Object> cprop = new HashMap<>();
            List<String> noLinkKey = new ArrayList<>();
            List<String> noMergeKey = new ArrayList<>();
            List<Object> row = new ArrayList<Object>(10);
            row.add(dr.get("fseq"));

            for (ReportColumn col : cols) {
                // 如果没字段权限，略过
                if (!hasReadFieldRight(col.getFieldKey())) {
                    continue;
                }
                Object object = col.getValue(dr, numberFormatProvider);

                // Visible flex columns may produce several cells: an empty result adds no cell,
                // several values are appended as they are without listeners or desensitizing, and
                // a single value goes on as the cell value. A hidden flex column keeps the value
                // read by getValue.
                if (col.getFieldProperty() instanceof FlexProp) {
                    FlexValueFormatter flexFormatter = flexFormaterMap.get(col.getFieldKey());

                    if (flexFormatter == null) {
                        flexFormatter = new FlexValueFormatter(formatContext, col.getFieldKey());

                        String defaultOrgField = getDefaultOrgField(cols);

                        if (StringUtils.isNotBlank(defaultOrgField)) {
                            flexFormatter.setReportOrgIdField(defaultOrgField);
                        }
                        if (col instanceof FlexReportColumn && ((FlexReportColumn) col).isExpandBaseProp()) {
                            flexFormatter.setExpandBaseProp(true);
                        }
                        flexFormaterMap.put(col.getFieldKey(), flexFormatter);
                    }

                    if (!col.isHide()) {
                        List<Object> flexValue = getFlexColumnSplitService().getFlexValue(col, flexFormatter, dr, gridConfigRowsMap);
                        // With a value-based split, each row is padded to the number of child
                        // columns and newly needed child columns are recorded for showing.
                        if (splitByValues) {
                            flexValue = getSplitByValues(col.getFieldKey(), flexValue, valueMap, flexChildColumns, visibleFlexColumns);
                        }
                        if (flexValue == null || flexValue.isEmpty()) {
                            continue;
                        }
                        if (flexValue.size() > 1) {
                            row.addAll(flexValue);
                            continue;
                        }
                        object = flexValue.get(0);
                    }
                }

                // Listeners see the column, the row and the raw value, and may set a different
                // formatted value.
                PackageDataEvent packageDataEvent = new PackageDataEvent(col, dr, object);
                for (Consumer<PackageDataEvent> consumer : packageDataListeners) {
                    consumer.accept(packageDataEvent);
                }
                Object val = packageDataEvent.getFormatValue();
                // 列表脱敏
                val = getDesensitizeValue(col, dr, val);
                noLinkKey.addAll(packageDataEvent.getNoLinkKey());
                noMergeKey.addAll(packageDataEvent.getNoMergeKey());
                row.add(val);
            }
            if (!noLinkKey.isEmpty()) {
                cprop.put("nolink", noLinkKey);
            }
            if (!noMergeKey.isEmpty()) {
                cprop.put("nomerge", noMergeKey);
            }
            row.add(cprop);
            rows.add(row);
        }
        data.put("rows", rows);
        // Child columns that became needed while packaging this page are shown after all rows are
        // built.
        setColMetaVisible(visibleFlexColumns);
        return data;
    }

    /**
     * 返回脱敏后的值
     * 1.单据属性脱敏，直接返回拼装脱敏后的val
     * 2.引用基础资料类型，其显示属性为脱敏字段时，按显示属性脱敏
     *
     * @param col
     * @param dr
     * @param value 若无脱敏属性，则原值返回；若有脱敏属性，则返回脱敏值array或string
     * @return
     */
    private Object getDesensitizeValue(ReportColumn col, DynamicObject dr, Object value) {
        // The column flag set in packageData is checked first, so columns never marked skip the
        // per-row privacy call.
        if (col == null || !col.isDesensitized()) {
            return value;
        }
        String operateType = "LIST";
        boolean isDesensitizeField = false;
        IDataEntityProperty targetProp = getDesensitizeProp(col) != null ? getDesensitizeProp(col)
                : col.getFieldProperty();
        if (targetProp != null) {
            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(targetProp, Lang.get().toString(), operateType, dr);
        }
        if (isDesensitizeField) {
            // Array values are desensitized element by element in place; a combo value is first
            // turned from its name into the combo item before masking.
            if (value instanceof Object[]) {
                Object[] val = (Object[]) value;
                for (int i = 0; i < val.length; i++) {
                    val[i] = PrivacyCenterUtils.getDesensitizeValue(targetProp, Lang.get().toString(), operateType,
                            dr, val[i]);
                }
            } else {
                if (targetProp instanceof ComboProp && value != null) {
                    value = ((ComboProp) targetProp).getItemByName(value.toString());
                }
                value = PrivacyCenterUtils.getDesensitizeValue(targetProp, Lang.get().toString(), operateType,
                        dr, value);
            }
        }
        return value;
    }

    /**
     * Picks the column that supplies the org id for flex formatting: the query's flexorgidfield
     * custom parameter if present, otherwise the ISV-prefixed "_orgid" key and then "orgid". The
     * first candidate found among the columns wins and none gives an empty string; a query
     * parameter must be cached for this page.
     */
    private String getDefaultOrgField(List<ReportColumn> cols) {
        Map<String, Object> customParam = getReportCache()
                .getReportQueryParam(getView().getPageId())
                .getCustomParam();
        String[] orgField;
        if (null != customParam && customParam.containsKey(FLEXORGIDFIELD)) {
            orgField = new String[]{(String) customParam.get(FLEXORGIDFIELD)};
        } else {
            orgField = new String[]{ISVService.getISVInfo().getId() + "_orgid", "orgid"};
        }
        for (String s : orgField) {
            for (ReportColumn col : cols) {
                if (s.equals(col.getFieldKey())) {
                    return s;
                }
            }
        }
        return "";
    }

    public AbstractReportListModel getAbstractReportModel() {
        return (AbstractReportListModel) getReportModel();
    }

    @SdkInternal
    protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
        // The clicked row is read from the model by its index and carried in the event.
        DynamicObject rowData = getReportModel().getRowData(rowIndex);
        return new HyperLinkClickEvent(this, fieldName, rowIndex, rowData);
    }

    @SdkInternal
    public void queryExceedMaxCount(String timestamp) {
        new ReportAsyncTotalLoader(this, clientViewProxy).queryExceedMaxCount(timestamp);
    }


    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("200")
    public int getPageRows() {
        // In paged mode grid state decides the page size, with a 5000 limit and the field as
        // fallback when the state holds 0; example: state 0 and field 200 gives 200. Without a
        // view or outside paged mode the field is clamped to the maximum and returned.
        if (view != null && isSupportSplitPage()) {
            GridState entryState = getEntryState();
            entryState.setMaxPageSize(MAX_PAGE_ROWS);

            int statePageRows = entryState.getPageRows();

            return statePageRows == 0 ? pageRows : statePageRows;
        }
        if (pageRows > MAX_PAGE_ROWS) {
            pageRows = MAX_PAGE_ROWS;
        }
        return pageRows;
    }

    @Override
    public int getPageRow() {
        // Clamps the field and copies it into the inherited page row value.
        if (pageRows > MAX_PAGE_ROWS) {
            pageRows = MAX_PAGE_ROWS;
        }
        pageRow = pageRows;
        return pageRow;
    }

    @Override
    @KSMethod
    public void clearEntryState() {
        // Resets selection: select-all off, client selection cleared, stored selected data removed
        // and the unticked list set to an empty list, which selectRows later reads as a list.
        GridState gridState = getEntryState();
        gridState.setSelectAllRows(false);
        selectRows(new int[0], -1);
        gridState.put("selDatas", null);
        gridState.put(NOT_SELECT_ROWS, new ArrayList<Integer>(0));
    }

    /**
     * 表头排序
     *
     * @param columnName 排列字段
     * @param sortStyle  排序方式
     */
    public void setRowSort(String columnName, int sortStyle) {
        // Sorting is refused while another query of this page is still running; header filtering
        // below follows the same rule.
        if (hasOtherQuery()) {
            return;
        }
        new TableHeadFilter(this).sort(columnName, sortStyle);
    }

    /**
     * 表头过滤
     *
     * @param filter 过滤的列参数包[{"fieldKey":"xxx","value":[xxx,xxx]}]
     */
    public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
        if (hasOtherQuery()) {
            return;
        }
        new TableHeadFilter(this).filter(filter);
    }

    /**
     * Tree reports offer no columns; otherwise the columns go through the same plugin and table
     * head processing as createGrid and only sortable ones are kept.
     */
    public List<SortAndFilterEvent> getAllColumns() {
        boolean isSupportFilter = isSupportFilter();
        if (!isSupportFilter) {
            return Collections.emptyList();
        }
        List<SortAndFilterEvent> allColumns = new ArrayList<>(10);
        Map<String, SortAndFilterEvent> map = new HashMap<>(16);
        addReportColumn(getColumns(), allColumns, map);
        sortAndFilter(getReportColumnList(getColumns()), allColumns);

        if (allColumns.isEmpty()) {
            return Collections.emptyList();
        }

        return allColumns.stream().filter(c -> c.isSort()).collect(Collectors.toList());
    }

    public int getTotalRecords() {
        AbstractReportListModel listModel = getAbstractReportModel();
        return listModel.getRowCount();
    }

    /*
     * 设置mergeColumns
     */
    private void setMergeColums(List<String> columns) {
        // A report view plugin fills the list of columns whose equal cells are merged; without one
        // it stays empty.
        FormViewPluginProxy pluginProxy = getView()
                .getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setMergeColums(columns);
        }
    }

    /**
     * Injects the cached query parameter into the private queryParam field of the plugin by
     * reflection, so the plugin sees this page's query parameters; a missing field raises
     * NoSuchFieldException.
     */
    @SdkInternal
    public ReportQueryParam getQueryParam(String pageId, AbstractReportListDataPlugin reportPlugin)
            throws NoSuchFieldException, IllegalAccessException {
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);
        Field queryParamField = AbstractReportListDataPlugin.class
                .getDeclaredField("queryParam");
        queryParamField.setAccessible(true);
        queryParamField.set(reportPlugin, queryParam);
        return queryParam;
    }

    /**
     * Merges new width entries over the user's stored setting under the form's setting key;
     * existing keys are overwritten and the rest kept.
     */
    public void saveGridViewWidth(Map<String, Object> setting) {
        String settingKey = getView().getFormShowParameter().getSettingKey();
        String settingStr = getModel().getCurrUserSetting(settingKey);

        Map<String, Object> settingMap;
        if (StringUtils.isNotBlank(settingStr)) {
            settingMap = SerializationUtils.fromJsonString(settingStr, Map.class);
            settingMap.putAll(setting);
        } else {
            settingMap = new HashMap<>(setting);
        }

        getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), settingKey,
                SerializationUtils.toJsonString(settingMap));
    }

    @SdkInternal
    public void getPlainText(Integer row, String fieldKey, List<Object> pks) {
        // The three-argument form always reveals the plain value.
        getPlainText(row, fieldKey, pks, true);
    }

    public void getPlainText(Integer row, String fieldKey, List<Object> pks, boolean isPlainText) {
        // Reveals one cell: row is 1-based and read alone from the model, the column is matched
        // ignoring case, and a desensitized field needs decrypt permission. A blank field key, a
        // missing row or an unknown column only log and return.
        if (StringUtils.isEmpty(fieldKey)) {
            log.info("fieldKey is null, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        List<ReportColumn> cols = getReportListProxy().getReportColumnList(getAbstractReportModel().getColumns(), false);
        DynamicObjectCollection coll = getAbstractReportModel().getRowData(row-1, 1);
        if (coll.isEmpty()) {
            log.info("dynamicObject is null, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        //动态报表设置格式化返回明眼数据
        boolean isshowzero = true;
        // Uses the show-zero choice cached by packageData, defaulting to true before any page has
        // been packaged.
        String isshowzero_weiling = getView().getPageCache().get("isshowzero_weiling");
        if (StringUtils.isNotEmpty(isshowzero_weiling)) {
            isshowzero = Boolean.parseBoolean(isshowzero_weiling);
        }
        FormatObject format = getReportListProxy().getFormat();
        ReportColumn reportColumn = null;
        for (ReportColumn col : cols) {
            if (fieldKey.equalsIgnoreCase(col.getFieldKey())) {
                reportColumn = col;
                // The shared format object gets the show-zero setting before it is set on the
                // column.
                format.getNumberFormat().setShowZero(isshowzero);
                col.setUserFormat(format);
                break;
            }
        }
        if (null == reportColumn) {
            log.info("reportColumn is null, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        if (!hasReadFieldRight(reportColumn.getFieldKey())) {
            log.info("no read field right, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        // 行数据分页规则RowData(row-1,1)每页只有1行
        DynamicObject dr = coll.get(0);
        // 检查解密权限，无权限则抛出异常
        try {
            String operateType = "LIST";
            IDataEntityProperty targetProp = getDesensitizeProp(reportColumn) != null ?
                    getDesensitizeProp(reportColumn) : reportColumn.getFieldProperty();
            boolean isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(targetProp, Lang.get().toString(), operateType, dr);
            if (isDesensitizeField) {
                PrivacyCenterUtils.checkDecryptPermission(targetProp, operateType, "PC", dr);
            }
        } catch (KDException e) {
            // A privacy permission error is shown as a notification and ends the call; any other
            // error propagates.
            if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                //无解密权限时以通知方式提示
                getView().showErrorNotification(e.getMessage());
                return;
            } else {
                throw e;
            }

        }

        Object val = null;
        // Non-plaintext mode reloads the row through getData and takes the displayed cell by its
        // dataindex position, so the value matches what the grid shows.
        if (!isPlainText) {//非明文时取列表展示的值
            Map<String, Object> data = getData(row - 1, 1, null, null);
            if (data != null && data.get("dataindex") instanceof Map) {
                Object dataindex = ((Map<?, ?>) data.get("dataindex")).get(fieldKey.replace(".", "_"));
                if (dataindex instanceof Integer) {
                    Object rows = data.get("rows");
                    if (rows instanceof List && !((List<?>) rows).isEmpty() && ((List<?>) rows).get(0) instanceof List) {
                        List<?> rowsData = (List<?>) ((List<?>) rows).get(0);
                        if (rowsData.size() > (Integer) dataindex) {
                            val = rowsData.get((Integer) dataindex);
                        }
                    }
                }
            }

        } else {
            // Plaintext mode formats the raw value and runs the listeners but does not
            // desensitize.
            NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(coll, cols);
            Object value = reportColumn.getValue(dr, numberFormatProvider);
            PackageDataEvent packageDataEvent = new PackageDataEvent(reportColumn, dr, value);
            for (Consumer<PackageDataEvent> consumer : packageDataListeners) {
                consumer.accept(packageDataEvent);
            }
            val = packageDataEvent.getFormatValue();
        }

        Map<String,Object> data = new HashMap<>(6);
        List<Map<String,Object>> fieldstates = new ArrayList<>(3);
        Map<String, Object> fieldState = new HashMap<>(6);
        fieldState.put("v", val);
        fieldState.put("r", row);
        fieldState.put("k", fieldKey);
        // Eye type 2 marks a plaintext reveal and 1 the displayed value; only plaintext reveals
        // are logged.
        int eyeType;
        if (isPlainText) {
            eyeType = 2;
        } else {
            eyeType = 1;
        }
        fieldState.put("eyetype", eyeType);
        fieldstates.add(fieldState);
        data.put("fieldstates", fieldstates);

        //记录明眼日志信息
        if (isPlainText) {
            writePrivacyPlainLog(fieldKey, reportColumn);
        }

        getView().getService(IClientViewProxy.class)
                .invokeControlMethod(getKey(), "setPlainText", new Object[]{data});
    }

    /**
     * 明眼数据写入日志
     */
    private void writePrivacyPlainLog(String fieldKey, ReportColumn reportColumn) {
        // The log entry records field key, caption, the entity owning the field, terminal PC,
        // operation REPORT and the current org and user.
        long orgId = RequestContext.get().getOrgId();
        long currUserId = RequestContext.get().getCurrUserId();
        PlaineyeLogInfo plaineyeLogInfo = new PlaineyeLogInfo();
        plaineyeLogInfo.setFieldIdent(fieldKey);
        plaineyeLogInfo.setFielDesc(reportColumn.getCaption().toString());
        plaineyeLogInfo.setFentity_number(reportColumn.getFieldProperty().getParent().getName());
        plaineyeLogInfo.setOpTerminal("PC");
        plaineyeLogInfo.setOpType(OPERATETYPE_REPORT);
        plaineyeLogInfo.setOrgId(orgId);
        plaineyeLogInfo.setCurrUserId(currUserId);
        PrivacyCenterTools.writePlaintextLog(plaineyeLogInfo);
    }

    /**
     * Flattens group trees depth-first into leaf columns; columns that are neither leaves nor
     * groups are left out.
     */
    public List<ReportColumn> getReportColumnList(List<AbstractReportColumn> reportColumns) {
        List<ReportColumn> cols = new ArrayList<>();
        setReportColumns(reportColumns, cols);
        return cols;
    }

    private void setReportColumns(List<AbstractReportColumn> acols, List<ReportColumn> cols) {
        for (AbstractReportColumn acol : acols) {
            if (acol instanceof ReportColumn) {
                cols.add((ReportColumn) acol);
            } else if (acol instanceof ReportColumnGroup) {
                setReportColumns(((ReportColumnGroup) acol).getChildren(), cols);
            }
        }
    }


    /**
     * 表格列头脱敏与明眼数据处理
     *
     * @param col 表格列属性
     * @param reportColumn 报表列信息
     */
    private void doDesensitize(Map<String, Object> col, AbstractReportColumn reportColumn) {
        // Group children are matched to their maps by position in the list stored under
        // "children".
        if (reportColumn instanceof ReportColumn) {
            doDesensitize(col, (ReportColumn) reportColumn);
        } else if (reportColumn instanceof ReportColumnGroup) {
            // 处理组分属性脱敏
            List<AbstractReportColumn> children = ((ReportColumnGroup)reportColumn).getChildren();
            ArrayList<HashMap> childrenMaps = (ArrayList<HashMap>) col.get("children");
            if (children != null && childrenMaps != null) {
                for (int i = 0; i < children.size(); i++) {
                    AbstractReportColumn child = children.get(i);
                    if (child != null) {
                        doDesensitize((Map<String, Object>) childrenMaps.get(i), child);
                    }
                }
            }
        }
    }

    /**
     * Adds privacy settings to a column's editor map, creating it when missing. Desensitized
     * fields get isprivacy, canshowdetail when the strategy is CLICKVIEW, and caneyeswitch from
     * global control; sorting and filtering are turned off when privacy search is off or the
     * strategy is DESENSITIZE. Encrypted fields lose sorting, and date-time ones filtering too.
     */
    private void doDesensitize(Map<String, Object> col, ReportColumn reportColumn) {
        Map editor =null;
        if (col.get("editor") instanceof  Map) {
            editor = (Map) col.get("editor");
        }
        if (editor == null) {
            editor = new HashMap(8);
            col.put("editor", editor);
        }
        String operateType = "LIST";
        boolean isDesensitizeField = false;
        IDataEntityProperty targetProp = getDesensitizeProp(reportColumn) != null ?
                getDesensitizeProp(reportColumn) : reportColumn.getFieldProperty();
        if (targetProp != null) {
            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(targetProp,
                    Lang.get().toString(), operateType, null);
        }

        if (isDesensitizeField) {
            String strategy = PrivacyCenterUtils.getDesensitizeStrategy(targetProp, operateType, null);
            // 是否可点击查看明文
            boolean canShowDetail = false;
            if("CLICKVIEW".equals(strategy)) {
                canShowDetail = true;
            }
            Map<String, Object> pmap = new HashMap<>(3);
            pmap.put("isprivacy", true);
            pmap.put("canshowdetail", canShowDetail);
            IPrivacyGlobalControl globalControl = PrivacyCenterUtils.getService().getGlobalControl();
            pmap.put("caneyeswitch", globalControl.isEyeSwitch());
            editor.put("privacy", pmap);

            // 脱敏属性查询支持控制
            boolean isSupportSearch = PrivacyDataCenterManager.getPermissionService().isSupportSearch();
            if (isSupportSearch) {
                boolean isDesensitizeStrategy = "DESENSITIZE".equals(strategy);
                if (isDesensitizeStrategy) {
                    col.put(SORT, false);
                    col.put(FILTER, false);
                    log.info("脱敏策略不符合查询条件，因此脱敏字段不能排序过滤, prop is {}", targetProp.getName());
                }
            } else {
                col.put(SORT, false);
                col.put(FILTER, false);
                log.info("脱敏字段支持查询未开启，因此脱敏字段不能排序过滤, prop is {}", targetProp.getName());
            }

        }

        if (PrivacyCenterUtils.isEncryptField(targetProp)) {
            String fieldName = targetProp == null ? "" : targetProp.getName();
            log.info("加密字段不能排序, prop is {}", fieldName);
            col.put(SORT, false);
            if (targetProp instanceof DateTimeProp) {
                col.put(FILTER, false);
            }
        }

    }

    /**
     * Selection calls are handed to one row select wrapper; selecting all first turns on the
     * second-level filter read option, as data loads do.
     */
    @SdkInternal
    public void selectAllRows() {
        ReportResultReadOption.setRead2ndFilterData(true);
        getRowSelectWrapper().selectAllRows();
    }

    @SdkInternal
    public void clearSelection() {
        getRowSelectWrapper().clearSelection();
    }

    @SdkInternal
    public void clearSelection(boolean noSelectedRows) {
        getRowSelectWrapper().clearSelection(noSelectedRows);
    }

    @SdkInternal
    public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        getRowSelectWrapper().addRowSelection(rowKeys, rowData);
    }

    @SdkInternal
    public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        getRowSelectWrapper().clearRowSelection(rowKeys, rowData);
    }

    @SdkInternal
    public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowData) {
        getRowSelectWrapper().doubleClickRow(rowKeys, rowData);
    }

    public void selectPageAllRows() {
        getRowSelectWrapper().selectPageAllRows();
    }

    public void clearPageSelection() {
        getRowSelectWrapper().clearPageSelection();
    }

    @SdkInternal
    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickEventListeners;
    }

    /**
     * Created on first use with the client proxy and then reused.
     */
    private ReportRowSelectWrapper getRowSelectWrapper() {
        if (rowSelectWrapper == null) {
            rowSelectWrapper = new ReportRowSelectWrapper(this, clientViewProxy);
        }
        return rowSelectWrapper;
    }

    /**
     * Only flex columns get descriptors, carrying the base property key that is passed to the
     * formatting context.
     */
    private List<AbstractColumnDesc> getColumnDesc(List<ReportColumn> cols) {
        List<AbstractColumnDesc> columns = new ArrayList<AbstractColumnDesc>(cols.size());
        for (ReportColumn reportColumn : cols) {
            DynamicProperty fieldProperty = reportColumn.getFieldProperty();
            if (fieldProperty instanceof FlexProp) {
                columns.add(new FlexColumnDesc(reportColumn.getFieldKey(), fieldProperty,
                        fieldProperty, ((FlexProp)fieldProperty).getBasePropertyKey()));
            }
        }

        return columns;
    }

    @SdkInternal
    public void getSumData() {
        // Totals are computed by a new calculator on each call.
        ReportCalculateTotal reportCalculateTotal = new ReportCalculateTotal(this, clientViewProxy);
        reportCalculateTotal.getSumData();
    }

    @SdkInternal
    public void setPageIndex(int pageIndex) {
        // Page index is 1-based; example: page 3 at 200 rows loads from row 400 for 200 rows.
        // Indexes below 1 are ignored.
        if (pageIndex < 1) {
            return;
        }
        int pageRows = getPageRows();
        bindData((pageIndex - 1) * pageRows, pageRows);
    }

    @SdkInternal
    public void setPageSize(int pageRows) {
        // Sizes above 5000 are ignored without a message. The size goes into grid state and into a
        // user setting keyed "<entityId>_<key>__report_userconfig", then the first page is
        // reloaded.
        if (pageRows > MAX_PAGE_ROWS) {
            return;
        }
        this.pageRows = pageRows;
        GridState entryState = getEntryState();
        entryState.setMaxPageSize(MAX_PAGE_ROWS);
        entryState.setPageRows(pageRows);

        Map<String, Object> userConfig = new HashMap<>(2);
        userConfig.put("pageRows", pageRows);
        String key = String.format("%s_%s_%s", getView().getEntityId(), this.getKey(), "_report_userconfig");
        getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), key,
                SerializationUtils.toJsonString(userConfig));
        bindData(0, pageRows);
    }

    /**
     * Loads a window with no parent id, so tree restriction does not apply; in paged mode the
     * cached bottom totals are sent again, and the window is recorded.
     */
    private void bindData(int startIndex, int length) {
        ReportResultReadOption.setRead2ndFilterData(true);
        Map<String, Object> data = getData(startIndex, length, null, null);
        IClientViewProxy clientViewProxy = getView().getService(
                IClientViewProxy.class);
        clientViewProxy.setEntryProperty(getKey(), "data", data);
        if (isSupportSplitPage()) {
            String sumdata = getView().getPageCache().get(getBottomDataKey());
            if (StringUtils.isNotBlank(sumdata)) {
                Map<String, Object> formatSummaryValueMap = (Map<String, Object>) SerializationUtils
                        .fromJsonString(sumdata, Map.class);
                this.clientViewProxy.invokeControlMethod(getKey(), "setFloatButtomData",
                        new Object[]{formatSummaryValueMap});
            }
        }
        getView().getPageCache().put("lastGetVirtualDataStartIndex", String.valueOf(startIndex));
        getView().getPageCache().put("lastGetVirtualDataLength",String.valueOf(length));
        setHottips();
    }

    /**
     * Serializes the user's grid option record to a map with complex properties left out; no
     * record gives null, which makes createGrid read iscellsum from the option parameter itself.
     */
    private Map<String, Object> getUserOption() {
        DynamicObject parameter = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(),
                getView().getEntityId(), "bos_gridoptiontpl", UserParaType.GRID, getKey());
        if (parameter == null) {
            return null;
        }
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                parameter.getDynamicObjectType());
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        jser.setSerializeComplexProperty(false);
        return jser.serializeToMap(parameter, null);
    }

    private String getBottomDataKey() {
        // Key of the cached bottom totals, "bottomData:" plus the control key; clearCache removes
        // it.
        return String.format("%s:%s", "bottomData", getKey());
    }

    private void setHottips() {
        // Tips are sent only when the hot tips service is enabled and returns some for this page.
        IHotTipsService hotTipsService = ServiceFactory.getService(IHotTipsService.class);
        if (hotTipsService.enableHotTips()) {
            List<Object> tipsList = hotTipsService.getHotTips(getView().getPageId());
            if (tipsList != null && !tipsList.isEmpty()) {
                getView().getService(IClientViewProxy.class).addAction("setTips", tipsList);
            }
        }
    }

    private boolean isSupportSplitPage() {
        // Tree reports never page.
        return !Boolean.parseBoolean(getView().getPageCache().get(ISTREEREPORTLIST)) && isSplitPage();
    }

    /**
     * Returns a message when the window end passes the result limit, showing the limit in
     * ten-thousands with integer division; example: a limit of 1,000,000 shows 100 and 150,000
     * shows 15. Otherwise returns null.
     */
    private String appendLimitMessage(AbstractReportListModel model, int count) {
        String message = null;
        ReportResultLimit limit = model.getReportCache()
                .getReportResultLimit(model.getPageId(), model.getCtrlId());
        if (limit != null && limit.isExceedLimitCount(count)) {
            int maxQueryLimit = limit.getLimitCount() / 10000;
            message = String.format(ResManager.loadKDString(
                    "本次查询超行数上限（%1$s万行），%2$s万行内数据查询成功，超出部分未查询。", "ReportList_10",
                    "bos-form-core"), maxQueryLimit, "\r\n" + maxQueryLimit);
        }
        return message;
    }

    /**
     * Refreshes first and then tells the client to expand everything; the flag is cached
     * afterwards, so isTreeReport treats later loads as flat while it is set.
     */
    public void expandAllNode() {
        this.refresh();
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "expandAllNode", new Object[]{true});
        getView().getPageCache().put(String.format("%s_expandAllNode", getKey()), Boolean.TRUE.toString());
    }

    /**
     * Refreshes, collapses on the client and removes the flag, so later loads follow tree rules
     * again.
     */
    public void collapseAllNode() {
        this.refresh();
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "collapseAllNode", new Object[]{true});
        getView().getPageCache().remove(String.format("%s_expandAllNode", getKey()));
    }

    @ScriptDeprecated
    public void getEnumFilterItems(String fieldName, String searchKey, int start) {
        // Header filter items are loaded from position start, matching the search key.
        ReportColumnEnumFilter enumFilter = new ReportColumnEnumFilter(this, fieldName, searchKey, start);
        enumFilter.getEnumFilterItems();
    }

    public String getLimitSceneCode(LimitType type, String entityId) {
        // Looks up the scene code configured for an entity; with several records the last one read
        // wins, a blank value falls back to the default scene of the limit type, and any failure
        // is logged and also returns that default. A type without a default gives null.
        try {
            Map<Object, DynamicObject> data = BusinessDataReader
                    .loadFromCache("bos_report_limit_config", type.getCode(),
                            new QFilter[]{new QFilter("entitynumber.number", "=", entityId)});
            String sceneCode = null;
            if (data != null && data.size() > 0) {
                for (DynamicObject value : data.values()) {
                    sceneCode = value.getString(type.getCode());
                }
            }
            if (StringUtils.isBlank(sceneCode)) {
                if (LimitType.QUERY_LIMIT == type) {
                    sceneCode = "REPORT_QUERY_LIMIT";
                } else if (LimitType.EXPORT_LIMIT == type) {
                    sceneCode = "REPORT_EXPORT_LIMIT";
                }
            }
            return sceneCode;
        } catch (Exception e) {
            log.error("获取报表限流配置报错", e);
            if (LimitType.QUERY_LIMIT == type) {
                return "REPORT_QUERY_LIMIT";
            } else if (LimitType.EXPORT_LIMIT == type) {
                return "REPORT_EXPORT_LIMIT";
            }
            return null;
        }

    }

    /**
     * Tree loading applies only while the tree flag is set and expand-all is not.
     */
    private boolean isTreeReport() {
        return Boolean.parseBoolean(getView().getPageCache().get(ISTREEREPORTLIST))
                && !Boolean.parseBoolean(getView().getPageCache().get(String.format("%s_expandAllNode", getKey())));
    }

    /**
     * 判断树形报表的右侧列表是不是以平表结果展示
     * 是的话返回true:
     * 设置了行过滤条件或者排序条件
     * @return
     */
    private boolean isFlatFiltered(){
        // Besides FLAT mode, a second-level filter option for this control must hold filter items
        // or order-bys; no cached query parameter gives false.
        String col2ndResultModeStr = getView().getPageCache().get("bos_report_tree_col2ndResultMode");
        if(StringUtils.isBlank(col2ndResultModeStr) || !TreeDataMode.FLAT.name().equals(col2ndResultModeStr)){
            return false;
        }
        ReportQueryParam param = getReportCache().getReportQueryParam(getView().getPageId());
        if(param == null) {
            return false;
        }
        Col2ndFilterOption option = param.getFilter().getCol2ndFilterOption(getKey());
        return option != null
                && (!CollectionUtils.isEmpty(option.getFilterItemInfos()) || (option.getOrderbys() != null && option.getOrderbys().length > 0));
    }

    //限流类型
    public enum LimitType {
        /**
         * 报表查询限流，报表导出限流
         */
        QUERY_LIMIT("querylimit"), EXPORT_LIMIT("exportlimit");

        /**
         * The code is both the field read from the config record and the property selector passed
         * to loadFromCache in getLimitSceneCode.
         */
        private String code;

        LimitType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Query plugins configured on the control; initQueryPlugin uses the first one.
     */
    private List<Plugin> reportQueryPlugins;

    @SimplePropertyAttribute
    public List<Plugin> getReportQueryPlugins() {
        return reportQueryPlugins;
    }

    public void setReportQueryPlugins(List<Plugin> reportQueryPlugins) {
        this.reportQueryPlugins = reportQueryPlugins;
    }

    public boolean existQueryPlugin() {
        // True when either a plugin class name or at least one query plugin is configured.
        return StringUtils.isNotEmpty(getReportPluginClassName()) || (!CollectionUtils.isEmpty(getReportQueryPlugins()));
    }

    public IReportListDataPlugin initQueryPlugin() {
        // Chooses how to create the query plugin: nothing configured gives null; with no query
        // plugins, or when the first one's class differs from a non-empty class name, the class
        // name is instantiated; otherwise a proxy built from the list returns its first plugin.
        String pluginClassName = getReportPluginClassName();
        if (StringUtils.isEmpty(pluginClassName) && CollectionUtils.isEmpty(getReportQueryPlugins())) {
            return null;
        }
        boolean useOldPlugin = false;
        if (CollectionUtils.isEmpty(getReportQueryPlugins())) {
            //无配置的话使用旧方式
            useOldPlugin = true;
        }
        if (!useOldPlugin) {
            // The first plugin is copied through JSON before its class name is compared.
            String pluginStr = SerializationUtils.toJsonString(getReportQueryPlugins().get(0));
            Plugin plugin = SerializationUtils.fromJsonString(pluginStr, Plugin.class);
            // 两者不一致时，用报表插件类名方式
            if (!StringUtils.isEmpty(pluginClassName) && !pluginClassName.equals(plugin.getClassName())) {
                useOldPlugin = true;
            }
        }

        if (!useOldPlugin) {
            ReportServiceProxyPlugin reportQueryProxy = new ReportServiceProxyPlugin(getReportQueryPlugins(), 0);
            return (IReportListDataPlugin) reportQueryProxy.getQueryPlugIns().get(0);
        } else {
            //使用旧方法获取
            Class<?> reportPluginClass = TypesContainer.getOrRegister(pluginClassName);
            // The class needs an accessible no-argument constructor; failure is wrapped as a
            // plugin init error.
            try {
                return (IReportListDataPlugin) reportPluginClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new KDException(e, BosErrorCode.reportPluginInitError, "initial class AbstractReportListDataPlugin failure");
            }
        }
    }

    private boolean hasOtherQuery() {
        // Another query counts as running when the page cache says a search is in progress and no
        // exception message is cached for the page; the user then gets a notification.
        String msg = getReportCache().getExcptionMsg(getView().getPageId());
        boolean hasOtherQuery = StringUtils.isBlank(msg)
                && "true".equals(getView().getPageCache().get("isReportSearching"));
        if (hasOtherQuery) {
            getView().showErrorNotification(ResManager.getKDString("ReportList_11", BOS_FORM_CORE, new Object[0]));
            return true;
        }
        return false;
    }

    public boolean isDisableUserGridConfig() {
        // A missing view or page cache counts as not disabled.
        if (getView() == null || getView().getPageCache() == null) {
            return false;
        }
        String disableUserGridConfig = getView().getPageCache().get(String.format("%s_%s", "bos_disableUserGridConfig", getKey()));
        if (StringUtils.equals(disableUserGridConfig, Boolean.TRUE.toString())) {
            return true;
        }
        return false;
    }

    private List<GridConfigurationRow> getUserGridConfigRows() {
        // With user configuration disabled every caller sees an empty list, so saved layouts are
        // ignored.
        if (!isDisableUserGridConfig()) {
            return getReportListProxy().getUserGridConfigRows();
        }
        return new ArrayList<GridConfigurationRow>(0);
    }

    private Tuple<List<ReportColumn>, Map<String, List<String>>> prepareAndFlatColumns(List<ReportColumn> columns,
            boolean isshowzero) {
        // The shared format gets the show-zero choice and is set on every column, including those
        // without read right, which are then left out.
        FormatObject format = getReportListProxy().getFormat();
        format.getNumberFormat().setShowZero(isshowzero);
        List<ReportColumn> cols = new ArrayList<>(columns.size());
        for (ReportColumn col : columns) {
            col.setUserFormat(format);
            if (this.hasReadFieldRight(col.getFieldKey())) {
                cols.add(col);
            }
        }
        Map<String, List<String>> flexChildColumns = new HashMap<>(columns.size());
        // Flex columns are flattened into child columns, and child keys of flex base fields are
        // grouped under their flex field key so value-based splits can pad rows.
        List<ReportColumn> splitColumns = getFlexColumnSplitService().flatFlextColumn(cols);
        Map<String, FlexProperty> flexBaseFieldKeyMap = getFlexColumnSplitService().getFlexBaseFieldKeyMap();
        for (ReportColumn splitColumn : splitColumns) {
            splitColumn.setUserFormat(format);
            String fieldKey = splitColumn.getFieldKey();
            if (flexBaseFieldKeyMap.containsKey(fieldKey)) {
                String flexFieldKey = getFlexColumnSplitService().getFlexFieldKey(fieldKey);
                List<String> fieldKeys = flexChildColumns.get(flexFieldKey);
                if (fieldKeys == null) {
                    fieldKeys = new ArrayList<>(10);
                    flexChildColumns.put(flexFieldKey, fieldKeys);
                }
                fieldKeys.add(fieldKey);
            }
        }
        return new Tuple<>(splitColumns, flexChildColumns);
    }

    /**
     * Pads a flex value list to its child column count and records child columns newly needed.
     * Example: three child columns, cached widest 1 and a row with 2 values mark the second child
     * visible, cache 2, and return the two values plus "". The value count must not exceed the
     * child count.
     */
    private List<Object> getSplitByValues(String fieldKey, List<Object> flexValue, Map<String, Integer> valueMap,
            Map<String, List<String>> flexChildColumns, Set<String> visibleFlexColumns) {
        List<String> childColumns = flexChildColumns.get(fieldKey);
        if (childColumns == null) {
            return flexValue;
        }
        int valueSize = flexValue == null ? 0 : flexValue.size();
        Integer lastMaxValueSize = valueMap.getOrDefault(fieldKey, 1);
        if (valueSize > lastMaxValueSize) {
            for (int i = lastMaxValueSize; i < valueSize; i++) {
                visibleFlexColumns.add(childColumns.get(i));
            }
            valueMap.put(fieldKey, valueSize);
            getView().getPageCache().put("bos_flex_value_size", SerializationUtils.toJsonString(valueMap));
        }

        if (childColumns.size() > valueSize) {
            List<Object> result = new ArrayList<>(childColumns.size());
            result.addAll(flexValue);
            while (result.size() < childColumns.size()) {
                result.add("");
            }
            return result;
        }
        return flexValue;
    }

    /**
     * Sends one setColMetaVisible call that shows all recorded child columns.
     */
    private void setColMetaVisible(Set<String> visibleFlexColumns) {
        if (!CollectionUtils.isEmpty(visibleFlexColumns)) {
            Map<String, Object> fieldMap = new HashMap<>(3);
            fieldMap.put("k", visibleFlexColumns);
            fieldMap.put("vi", true);
            List<Map<String, Object>> fields = new ArrayList<>(2);
            fields.add(fieldMap);
            Map<String, Object> visibleFlexColumnsMap = new HashMap<>(3);
            visibleFlexColumnsMap.put("v", fields);
            List<Map<String, Object>> meta = new ArrayList<>(2);
            meta.add(visibleFlexColumnsMap);
            clientViewProxy.invokeControlMethod(getKey(), "setColMetaVisible", new Object[]{meta});
        }
    }

    /**
     * Decides whether a config change needs a data reload: no previous configuration, a changed
     * show-zero choice or a value-based split always reloads; otherwise a changed flex split, or
     * more visible split children than before, does. Example: 2 visible children growing to 3
     * reloads, shrinking to 1 does not.
     */
    private boolean isNeedRefresh(Map<String, Object> result, List<GridConfigurationRow> configRows) {
        String gridConfigOld = (String) result.get("gridConfigOld");
        if (StringUtils.isEmpty(gridConfigOld)) {
            return true;
        }
        String formId = getView().getFormShowParameter().getFormId();
        DynamicObject dynamicObject = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(), formId, "bos_gridoptiontpl", UserParaType.GRID,
                getKey());
        boolean isshowzero = true;
        if (dynamicObject != null && dynamicObject.containsProperty("isshowzero")) {
            isshowzero = dynamicObject.getBoolean("isshowzero");
        }
        // The dialog returns show-zero as a string, which is compared with the stored user option.
        boolean isShowZero = Boolean.parseBoolean((String) result.get("isShowZero"));
        if (isShowZero != isshowzero) {
            return true;
        }
        if (getFlexColumnSplitService().isSpiltByValues()) {
            return true;
        }
        List<GridConfigurationRow> gridConfigOldList = SerializationUtils.fromJsonStringToList(gridConfigOld, GridConfigurationRow.class);
        Map<String, GridConfigurationRow> flexSplitOldMap = gridConfigOldList.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey,
                Function.identity(), (o, o2) -> o));
        for (GridConfigurationRow row : configRows) {
            GridConfigurationRow oldRow = flexSplitOldMap.get(row.getFieldKey());
            if (row.getFlexSplit() != oldRow.getFlexSplit()) {
                return true;
            }
            if (row.getFlexSplit() == 1 && oldRow.getFlexSplit() == 1) {
                List<String> splitFields = row.getChildren() == null ? Collections.emptyList()
                        : row.getChildren().stream().filter(configRow -> !configRow.isHide()).map(configRow -> configRow.getFieldKey()).distinct()
                        .collect(Collectors.toList());
                List<String> oldSplitFields = oldRow.getChildren() == null ? Collections.emptyList()
                        : oldRow.getChildren().stream().filter(configRow -> !configRow.isHide()).map(configRow -> configRow.getFieldKey()).distinct()
                        .collect(Collectors.toList());
                if (splitFields.size() > oldSplitFields.size()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clearCache() {
        // Clears per-query state: bottom totals, value-split widths, header filter items and async
        // total counts, so the next build starts from the new result.
        getView().getPageCache().remove(getBottomDataKey());
        getView().getPageCache().remove("bos_flex_value_size");
        ReportColumnEnumFilter columnEnumFilter = new ReportColumnEnumFilter(this);
        columnEnumFilter.clearLoadCache();
        new ReportAsyncTotalLoader(this, clientViewProxy).clearTotalCountCache();
    }
}
