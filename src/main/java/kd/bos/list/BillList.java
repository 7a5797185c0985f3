/*
 * The bill list control: it binds one entity's rows, a page at a time, with the filters of the
 * filter container that drives it and of the grid's header filter, and answers the client's header
 * filter, sort, value list and selection requests.
 */
package kd.bos.list;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.IQueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid.GridState;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FieldFormatHandler;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * The bill list control: a container whose children (a ListGridView, a card view) render the rows
 * of one entity. It holds the design settings BillListAp copies onto it, the list cache, the
 * user's list options and the context it shares with the filter container that drives it.
 * bindData wires its columns (parent, field rules, flex dimensions, query fields), binds its
 * children, which send the column layout, and then sends one page of rows, queried with the
 * QFilters of the shared context's filter parameters and of the grid's header filter, in the
 * header sort's order. The client's header filter and sort requests, value lists, plain-text
 * reveals and selection reads are answered here through the list's helpers, with the grid state
 * the client posts back.
 */
@SdkPublic
public class BillList extends Container implements ICloseCallBack {

    static final Log logger = LogFactory.getLog(BillList.class);

    /**
     * The user format lookup, found by reflection so that formatting goes on without a user format
     * where it is missing.
     */
    static final Method USER_FORMAT_METHOD = findUserFormatMethod();

    private static final String PRIMARY_KEY_VALUE = "primaryKeyValue";
    private static final String LIST_FIELDS_CONTROL = "listFieldsControl";
    /**
     * Grid state entries holding the header filter's serialized conditions, which only the server
     * writes.
     */
    private static final List<String> SERVER_CONDITIONS = Arrays.asList("columnQFilter", "oldCondition", "itemFieldCondition");
    /**
     * Action id of the close of a bill the list opened.
     */
    public static final String BILL_CLOSED = "billClosed";

    private String entityId;
    private int pageRow = 20;
    private String defaultView;
    private boolean hasFilter;
    private Tips ctlTips;
    private FilterCondition filter;
    private String summaryFieldId;
    private SummaryFieldIds summaryFieldIds;
    private boolean multi = true;
    private boolean selectedAll = true;
    private String queryType = "0";
    private boolean defaultOrder = true;
    private List<FieldSort> sortSetting = new ArrayList<>();
    private MulCurrencyFields mulCurrencyFields;
    private boolean keepEntrySeqOrder;
    private boolean multiOrder;

    private transient ControlContext context;
    transient ListUserOption listUserOption;
    transient BillListSelection billListSelection = new BillListSelection(this);
    private transient GridState entryState;
    private transient Map<String, ListColumnFilterCollection> appendingListColumnFilters = new HashMap<>();
    private transient String sortColumnName;
    private transient kd.bos.list.column.SortType sortType = kd.bos.list.column.SortType.NotOrder;
    private transient BeforeCreateListColumnsArgs beforeCreateListColumnsArgs;
    private transient NumberFormatProvider numberFormatProvider;
    private transient String innerSelectEntryEntity;
    private transient boolean includeParent = true;
    private transient List<ActiveViewListener> activeViewListeners = new ArrayList<>();
    private transient List<QFilter> treeFilters = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    /**
     * Number of the entity the list shows.
     */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void setDefaultView(String defaultView) {
        this.defaultView = defaultView;
    }

    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    /**
     * Design-time filter every query of the list applies.
     */
    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }

    public void setSummaryFieldId(String summaryFieldId) {
        this.summaryFieldId = summaryFieldId;
    }

    public void setSummaryFieldIds(SummaryFieldIds summaryFieldIds) {
        this.summaryFieldIds = summaryFieldIds;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    /**
     * Design-time sort of the rows, used when the filter brings no order of its own.
     */
    public void setSortSetting(List<FieldSort> sortSetting) {
        this.sortSetting = sortSetting;
    }

    public void setMulCurrencyFields(MulCurrencyFields mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields;
    }

    public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
        this.keepEntrySeqOrder = keepEntrySeqOrder;
    }

    public void setMultiOrder(boolean multiOrder) {
        this.multiOrder = multiOrder;
    }

    /**
     * Whether the grid fetches the summary row together with the first page; this list sends no
     * summary row with its pages, so the grid asks for sums separately.
     */
    public boolean isSumDataLoadOnFirst() {
        return false;
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(entityId);
    }

    /**
     * The list form's bill when it was opened through a ListShowParameter, otherwise the entity.
     */
    public String getBillFormOrEntityId() {
        FormShowParameter parameter = getView() == null ? null : getView().getFormShowParameter();
        if (parameter instanceof ListShowParameter
                && StringUtils.isNotBlank(((ListShowParameter) parameter).getBillFormId())) {
            return ((ListShowParameter) parameter).getBillFormId();
        }
        return entityId;
    }

    /**
     * Whether the list was opened to pick rows for a field (F7).
     */
    public boolean isLookUp() {
        FormShowParameter parameter = getView() == null ? null : getView().getFormShowParameter();
        return parameter instanceof ListShowParameter && ((ListShowParameter) parameter).isLookUp();
    }

    /**
     * The context the list shares with its filter container; a list without one gets its own.
     */
    public ControlContext getContext() {
        if (context == null) {
            setContext(new ControlContext(new FilterControlContext()));
        }
        return context;
    }

    /**
     * Shares the given context and tells it which entity the list shows and whether it is a lookup.
     */
    public void setContext(ControlContext context) {
        this.context = context;
        context.setBillListEntityId(entityId);
        context.setBillFormId(getBillFormOrEntityId());
        context.setLookup(isLookUp());
    }

    /**
     * The list's page-cache state. A list driven by a filter container keeps it under that
     * container's key, so both see the same scheme and filter state.
     */
    public ListCache getListCache() {
        String cacheKey = context != null && StringUtils.isNotBlank(context.getFilterControlKey())
                ? context.getFilterControlKey() : getKey();
        return new ListCache(getView().getPageCache(), cacheKey);
    }

    public ListUserOption getListUserOption() {
        if (listUserOption == null) {
            listUserOption = new ListUserOption();
        }
        return listUserOption;
    }

    /**
     * Model of the rows: the entity shown, and a provider with the list's fields, whose query
     * result carries the decimal formats of the fields the columns show and whose query returns
     * rows of those fields under their select names (rows are queried by the list itself).
     */
    public IListModel getListModel() {
        MainEntityType entityType = getEntityType();
        QueryResult queryResult = new QueryResult();
        queryResult.setNumberFormatProvider(numberFormatProvider);
        return new IListModel() {
            @Override
            public MainEntityType getDataEntityType() {
                return entityType;
            }

            @Override
            public IListDataProvider getProvider() {
                return new IListDataProvider() {
                    @Override
                    public QueryResult getQueryResult() {
                        return queryResult;
                    }

                    @Override
                    public List<ListField> getListFields() {
                        return BillList.this.getListFields();
                    }

                    @Override
                    public IQueryBuilder getQueryBuilder() {
                        return () -> getReturnEntityType(getListFields());
                    }
                };
            }
        };
    }

    /**
     * The list's columns and column groups, collected when the list binds.
     */
    public BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
        return beforeCreateListColumnsArgs;
    }

    /**
     * Entries whose rows the list shows; the list shows bill heads only, so none.
     */
    public List<EntryEntityDto> getSelectedEntryEntityDtos() {
        return new ArrayList<>();
    }

    /**
     * Entry whose columns an entry sub-grid shows: the first selected entry, or "" for none.
     */
    public String buildCreateEntityName() {
        List<EntryEntityDto> entries = getSelectedEntryEntityDtos();
        return entries.isEmpty() ? "" : entries.get(0).getKey();
    }

    public void setInnerSelectEntryEntity(String innerSelectEntryEntity) {
        this.innerSelectEntryEntity = innerSelectEntryEntity;
    }

    public void setIncludeParent(boolean includeParent) {
        this.includeParent = includeParent;
    }

    /**
     * The list's columns in their (user) order, flex columns expanded into their dimensions. While
     * an inner entry is selected without its parent, only that entry's columns are returned.
     */
    public List<Control> rearrangeAndExetendFlex() {
        List<Control> columns = new ArrayList<>();
        for (IListColumn column : ViewCommonUtil.orderBySeq(getHeaderListColumns())) {
            if (column instanceof FlexListColumn) {
                ((FlexListColumn) column).extendFlexFields(getEntityType());
            }
            if (!includeParent && StringUtils.isNotBlank(innerSelectEntryEntity)
                    && !innerSelectEntryEntity.equalsIgnoreCase(column.getEntityName())) {
                continue;
            }
            columns.add((Control) column);
        }
        return columns;
    }

    /**
     * Fields of the entity the current user may not read, from the permission service.
     */
    public Set<String> getListCanNotReadFields() {
        return ListPermissionService.getCanNotReadFields(getBizAppId(), entityId);
    }

    public void addActiveViewListener(ActiveViewListener listener) {
        activeViewListeners.add(listener);
    }

    /**
     * The client switched the view the list shows (e.g. to an analysis view): the listeners get its
     * key.
     */
    public void activeView(String viewKey) {
        ActiveViewEvent evt = new ActiveViewEvent(this, viewKey);
        for (ActiveViewListener listener : activeViewListeners) {
            listener.activeView(evt);
        }
    }

    /**
     * Filters of the group tree's current node, which every query of the list applies until the
     * next node is clicked.
     */
    public void setTreeFilters(List<QFilter> treeFilters) {
        this.treeFilters = treeFilters;
    }

    /**
     * Wires the columns, applies the user's column settings (order, visibility), binds the child
     * views (the grid sends its column layout), drops the header filter of columns the user hid,
     * and sends the page of rows that starts at the binding context's row index. A list without
     * an entity only binds its children.
     */
    @Override
    public void bindData(BindingContext bindingContext) {
        List<ListField> listFields = null;
        if (StringUtils.isNotBlank(entityId)) {
            beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
            rearrangeListColumns(getPermListColumns());
            getListPluginProxy().fireBeforeCreateListColumns(beforeCreateListColumnsArgs);
            listFields = getListFields();
            numberFormatProvider = createNumberFormatProvider(listFields);
        }
        for (Control item : getItems()) {
            if (item instanceof IListChild) {
                ((IListChild) item).setParent(this);
                item.bindData(bindingContext);
            }
        }
        if (listFields != null) {
            removeFilterOfHiddenColumns();
            sendRows(listFields, bindingContext == null ? 0 : bindingContext.getRowIndex());
        }
    }

    /**
     * Decimal fields keep their precision and scale under their column's dataIndex ("nt" D).
     */
    private static NumberFormatProvider createNumberFormatProvider(List<ListField> listFields) {
        NumberFormatProvider provider = new NumberFormatProvider();
        for (ListField field : listFields) {
            if (field.getSrcFieldProp() instanceof DecimalProp) {
                DecimalProp prop = (DecimalProp) field.getSrcFieldProp();
                Map<String, Object> format = new HashMap<>();
                format.put("nt", "D");
                format.put("pc", prop.getPrecision());
                format.put("sc", prop.getScale());
                provider.getDecimalFieldMap().put(field.getKey().replace('.', '_'), format);
            }
        }
        return provider;
    }

    /**
     * The fields the list queries: the primary key first, then the head fields the columns show,
     * flex columns expanded.
     */
    List<ListField> getListFields() {
        MainEntityType entityType = getEntityType();
        boolean isListShowParameter = getView().getFormShowParameter() instanceof ListShowParameter;
        boolean lookUp = isLookUp();
        Map<String, ListField> listFields = new LinkedHashMap<>();
        IDataEntityProperty primaryKey = entityType.getPrimaryKey();
        ListField pkField = new ListField(primaryKey.getName());
        pkField.setSrcFieldProp(primaryKey);
        pkField.setEntityName(entityType.getName());
        listFields.put(pkField.getKey(), pkField);
        for (IListColumn column : getHeaderListColumns()) {
            if (column instanceof FlexListColumn) {
                ((FlexListColumn) column).extendFlexFields(entityType);
            }
            column.addFieldSet(listFields, entityType, true, isListShowParameter, lookUp);
        }
        return new ArrayList<>(listFields.values());
    }

    /**
     * Sends setEntryProperty(listKey, "data", {dataindex, rows, datacount, pageindex, pagerows}):
     * dataindex maps each value name to its position in a row ("primaryKeyValue" first, then each
     * field under its column's dataIndex, then "rk", the row's index on the page, and "fseq", its
     * 1-based number in the whole result). The grid state keeps the page (pageRows,
     * currentPageIndex) and the list cache the keys of every row of the result. A lookup opened
     * from a multi-base-data field also sends which rows of the page the user may not pick.
     */
    private void sendRows(List<ListField> listFields, int startRow) {
        GridState state = getEntryState();
        int pageSize = state.getPageRows() > 0 ? state.getPageRows() : pageRow > 0 ? pageRow : 20;
        int start = Math.max(startRow, 0);
        state.setPageRows(pageSize);
        state.put("currentPageIndex", start / pageSize + 1);
        FilterParameter filterParameter = createFilterParameter(true);
        ListSelectedRowCollection allRows = queryAllRows(filterParameter);
        getListCache().putCurrentListAllRowCollection(allRows);
        DynamicObjectCollection page = queryRows(listFields, filterParameter.getQFilters(),
                filterParameter.getOrderBy(), start, pageSize, Collections.emptyList());
        Map<String, Object> data = packageRows(listFields, page, start);
        data.put("datacount", allRows.size());
        data.put("pageindex", start / pageSize + 1);
        data.put("pagerows", pageSize);
        getView().getService(IClientViewProxy.class).setEntryProperty(getKey(), "data", data);
        if (isLookUp() && getView().getFormShowParameter().getCustomParam("originFieldKey") != null) {
            List<Object> pks = new ArrayList<>(page.size());
            for (DynamicObject row : page) {
                pks.add(row.get(getEntityType().getPrimaryKey().getName()));
            }
            MulBdPermUtil.setAuthorizedData(getView(), getKey(), pks);
        }
    }

    /**
     * The keys of every row the filter returns, in the list's order, each with its index in the
     * result as row key and, for a bill, its bill number.
     */
    private ListSelectedRowCollection queryAllRows(FilterParameter filterParameter) {
        MainEntityType entityType = getEntityType();
        String billNo = entityType instanceof BillEntityType ? ((BillEntityType) entityType).getBillNo() : null;
        String select = entityType.getPrimaryKey().getName() + " as " + PRIMARY_KEY_VALUE
                + (StringUtils.isNotBlank(billNo) ? "," + billNo + " as billno" : "");
        DynamicObjectCollection rows = ORM.create().query(entityId, select,
                filterParameter.getQFilters().toArray(new QFilter[0]), filterParameter.getOrderBy());
        ListSelectedRowCollection allRows = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            ListSelectedRow row = new ListSelectedRow(rows.get(i).get(PRIMARY_KEY_VALUE));
            row.setRowKey(i);
            if (StringUtils.isNotBlank(billNo)) {
                row.setBillNo(rows.get(i).getString("billno"));
            }
            allRows.add(row);
        }
        return allRows;
    }

    /**
     * Rows of the given fields, each under its select name (QueryBuilderSelectFields); values of
     * fields the privacy centre marks private are masked, except for the fields asked for in plain
     * text.
     */
    private DynamicObjectCollection queryRows(List<ListField> listFields, List<QFilter> filters, String orderBy,
            int start, int limit, List<String> plainTextCols) {
        MainEntityType entityType = getEntityType();
        QueryBuilderSelectFields selectFields = new QueryBuilderSelectFields(entityType);
        Map<String, IDataEntityProperty> privateFields = new HashMap<>();
        List<String> selected = new ArrayList<>();
        List<ListField> fields = new ArrayList<>(getShownFields(listFields));
        fields.add(0, listFields.get(0));
        for (ListField field : fields) {
            if (field.isComplex()) {
                continue;
            }
            selected.add(selectFields.getSelectField(field));
            FilterField filterField = FilterField.create(entityType, field.getKey());
            IDataEntityProperty privateProp = filterField == null ? null : PrivacyCenterTools.isDesensitized(filterField, "LIST");
            if (privateProp != null && !plainTextCols.contains(field.getKey())) {
                privateFields.put(selectFields.getPropName(field), privateProp);
            }
        }
        ORM orm = ORM.create();
        DynamicObjectCollection rows = orm.toPlainDynamicObjectCollection(orm.queryDataSet(getKey(), entityId,
                String.join(",", selected), filters.toArray(new QFilter[0]), orderBy, start, limit, null));
        for (DynamicObject row : rows) {
            for (Map.Entry<String, IDataEntityProperty> privateField : privateFields.entrySet()) {
                row.set(privateField.getKey(), PrivacyCenterUtils.getDesensitizeValue(privateField.getValue(),
                        Lang.get().toString(), "LIST", null, row.get(privateField.getKey())));
            }
        }
        return rows;
    }

    /**
     * The client form of rows: {dataindex, rows}, the primary key first. Each cell is formatted by
     * its field's column description (FieldFormatHandler: dates as text, a field the user may not
     * read masked, the list plugins' packageData), or packed by the column's service.
     */
    private Map<String, Object> packageRows(List<ListField> listFields, DynamicObjectCollection rows, int start) {
        QueryBuilderSelectFields selectFields = new QueryBuilderSelectFields(getEntityType());
        Map<String, String> columnServices = getColumnServices();
        Map<String, Integer> dataIndex = new LinkedHashMap<>();
        dataIndex.put(PRIMARY_KEY_VALUE, 0);
        String pkAlias = selectFields.getPropName(listFields.get(0));
        List<Object> pks = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            pks.add(row.get(pkAlias));
        }
        List<AbstractColumnDesc> columns = new ArrayList<>();
        Map<AbstractColumnDesc, PackageDataServiceResults> servedCells = new HashMap<>();
        for (ListField field : getShownFields(listFields)) {
            dataIndex.put(selectFields.getPropName(field), dataIndex.size());
            AbstractColumnDesc column = field.getColumnDesc(rows.getDynamicObjectType(), getEntityType().getMainOrg(), false);
            column.setListUserOption(getListUserOption());
            column.setColumnServiceName(columnServices.get(field.getKey()));
            if (column.getColumnServiceName() != null) {
                servedCells.put(column, ListColumnCompareServiceHelper.packageData(new PackageDataServiceIn(column, entityId, pks)));
            }
            columns.add(column);
        }
        dataIndex.put("rk", dataIndex.size());
        dataIndex.put("fseq", dataIndex.size());
        FieldControlRule fieldControlRule = new FieldControlRule();
        fieldControlRule.getCanNotReadFields().addAll(getListCanNotReadFields());
        ListViewPluginProxy pluginProxy = getListPluginProxy();
        FieldFormatContext formatContext = new FieldFormatContext(getEntityType(), columns, rows);
        formatContext.getPackageDataListeners().add(pluginProxy::firePackageData);
        FieldFormatHandler formatHandler = new FieldFormatHandler(formatContext);
        formatHandler.setEntityType(getEntityType());
        pluginProxy.fireBeforePackageData(new BeforePackageDataEvent());
        List<List<Object>> clientRows = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            List<Object> values = new ArrayList<>(dataIndex.size());
            values.add(pks.get(i));
            for (AbstractColumnDesc column : columns) {
                if (servedCells.containsKey(column)) {
                    PackageDataServiceResults cells = servedCells.get(column);
                    values.add(cells == null ? null : cells.getValues().get(pks.get(i)));
                } else if (formatHandler.formatRow(rows.get(i), column, fieldControlRule, values).isCancel()) {
                    values.add(null);
                }
            }
            values.add(i);
            values.add(start + i + 1);
            clientRows.add(values);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataindex", dataIndex);
        data.put("rows", clientRows);
        return data;
    }

    /**
     * The fields after the primary key that the rows carry a value of, each select name once: the
     * fields the list queries, and those whose cells a column service packs.
     */
    private List<ListField> getShownFields(List<ListField> listFields) {
        QueryBuilderSelectFields selectFields = new QueryBuilderSelectFields(getEntityType());
        Set<String> servedFields = getColumnServices().keySet();
        Map<String, ListField> shownFields = new LinkedHashMap<>();
        for (ListField field : listFields.subList(1, listFields.size())) {
            if (servedFields.contains(field.getKey())
                    || !field.isComplex() && StringUtils.isNotBlank(field.getFieldName())) {
                shownFields.putIfAbsent(selectFields.getPropName(field), field);
            }
        }
        return new ArrayList<>(shownFields.values());
    }

    /**
     * The column service of each list field whose column names one (ColumnMetaFactory), by the
     * field's key.
     */
    private Map<String, String> getColumnServices() {
        Map<String, String> services = new HashMap<>();
        for (IListColumn column : getHeaderListColumns()) {
            ListColumnMeta meta = ColumnMetaFactory.getListColumnMeta(column.getClass().getSimpleName());
            if (meta != null) {
                services.put(column.getListFieldKey(), meta.name());
            }
        }
        return services;
    }

    /**
     * The design filter of the list, the QFilters of the shared context's client-query and
     * fast-query filter parameters, the group tree's and those the list plugins add in setFilter,
     * all of which a row must pass.
     */
    private List<QFilter> getQueryFilters(MainEntityType entityType) {
        List<QFilter> filters = new ArrayList<>();
        if (filter != null) {
            FilterBuilder builder = new FilterBuilder(entityType, filter);
            builder.buildFilter();
            if (builder.getQFilter() != null) {
                filters.add(builder.getQFilter());
            }
        }
        filters.addAll(getContext().getClientQueryFilterParameter().getQFilters());
        filters.addAll(getContext().getFastQueryFilterParameter().getQFilters());
        filters.addAll(treeFilters);
        SetFilterEvent setFilterEvent = new SetFilterEvent(this, null);
        getListPluginProxy().fireSetFilter(setFilterEvent);
        filters.addAll(setFilterEvent.getQFilters());
        return filters;
    }

    /**
     * The header sort, else the client filter's order, else the design sort setting, else the
     * primary key.
     */
    private String getOrderBy(String pkName) {
        if (StringUtils.isNotBlank(getEntryState().getSortInfo())) {
            return getEntryState().getSortInfo();
        }
        String orderBy = getContext().getClientQueryFilterParameter().getOrderBy();
        if (StringUtils.isNotBlank(orderBy)) {
            return orderBy;
        }
        List<String> items = new ArrayList<>();
        if (defaultOrder && sortSetting != null) {
            for (FieldSort fieldSort : sortSetting) {
                if (fieldSort.getSortType() == null || fieldSort.getSortType() == SortType.NotOrder) {
                    continue;
                }
                items.add(fieldSort.getFieldName() + " " + fieldSort.getSortType().name().toLowerCase());
            }
        }
        items.add(pkName);
        return String.join(",", items);
    }

    /**
     * The client state of the list's grid: selection (selectedRows, selDatas), focus (focusRow,
     * rowData), paging (pageRows, currentPageIndex) and the header filter and sort.
     */
    public GridState getEntryState() {
        if (entryState == null) {
            entryState = new GridState();
        }
        return entryState;
    }

    /**
     * Takes the grid state the client posts back; the header filter conditions the server built and
     * serialized are kept.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void postBack(Object value) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!SERVER_CONDITIONS.contains(entry.getKey())) {
                    getEntryState().getState().put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Rebinds the list: columns with the user's current settings, and the current page of rows.
     */
    public void refresh() {
        bindData(new BindingContext(null, getStartLine()));
    }

    /**
     * Header sort: 1 ascending, 2 descending, any other value back to the list's own order. The
     * rows are sent again from the first page.
     */
    public void setRowSort(String columnName, int sortStyle) {
        kd.bos.list.column.SortType type = kd.bos.list.column.SortType.createSortType(sortStyle);
        GridState state = getEntryState();
        if (type == kd.bos.list.column.SortType.NotOrder) {
            state.setSortInfo(null);
            sortColumnName = null;
        } else {
            BillListHeaderFilterParser parser = createHeaderFilterParser();
            RowSortInfo rowSortInfo = parser.getRowSortInfo(columnName,
                    type == kd.bos.list.column.SortType.ASC ? "asc" : "desc");
            state.setSortInfo(rowSortInfo.getSortRegex());
            sortColumnName = columnName;
            parser.setSortColumnName(columnName);
            parser.setSortType(type);
            parser.getBuilderSort().accept(getHeaderListColumns(), getFlexFilterFields());
        }
        sortType = type;
        sendRows(getListFields(), 0);
    }

    /**
     * Header filter of one column: rows {FieldName, Compare, Value}, an empty Value resetting the
     * column. The condition joins those of the other columns and the rows are sent again from the
     * first page. A filter on a field the user may not read is refused with an error notification
     * and leaves the header filter as it was.
     */
    public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
        GridState state = getEntryState();
        Map<String, Object> savedState = new HashMap<>(state.getState());
        if (state.getEmptyCondition() != null) {
            savedState.put("emptyCondition", new HashMap<>(state.getEmptyCondition()));
        }
        BillListHeaderFilterParser parser = createHeaderFilterParser();
        Map<String, ListColumnFilterCollection> appending = parser.parse(filter);
        parser.setAppendingListColumnFilters(appending);
        parser.setSortColumnName(sortColumnName);
        parser.setSortType(sortType);
        List<IListColumn> columns = getHeaderListColumns();
        Map<String, FilterField> flexFilterFields = getFlexFilterFields();
        HeaderFilterParameter parameter = parser.getBuilderHeaderQFilters().apply(columns, flexFilterFields);
        if (parameter != null && !parameter.getCheckFilterPermissionResult().isHasFieldPermission()) {
            state.getState().clear();
            state.getState().putAll(savedState);
            Set<String> names = parameter.getCannotReadFilterNames().isEmpty()
                    ? new LinkedHashSet<>(parameter.getCheckFilterPermissionResult().getHasNotFieldPermissionFields())
                    : parameter.getCannotReadFilterNames();
            getView().showErrorNotification(String.format(ResManager.loadKDString(
                    "无权限按字段%s过滤。", "BillList_0", "bos-form-core"), String.join(", ", names)));
            return;
        }
        appendingListColumnFilters = appending;
        parser.getBuilderSort().accept(columns, flexFilterFields);
        new ColumnFilterEnumManager(this).invalidateCache(parser.getCurrentFieldName(), parser.isReset());
        sendRows(getListFields(), 0);
    }

    /**
     * Values of a column's header filter list: its distinct values in the list's rows, narrowed by
     * the search key, 100 from start (setListEnumFilterItems).
     */
    public void getEnumFilterItems(String fieldName, String searchKey, int start) {
        new ColumnFilterEnumManager(this).loadFilterEnumItems(fieldName, searchKey, start);
    }

    /**
     * Values of a base-data column's header filter list searched in the base data itself: the
     * shown field of the rows the user's data rule allows that match the search key, 100 from
     * start, sent like the column's own values (setListEnumFilterItems).
     */
    public void getBaseDataItems(String fieldName, String searchKey, int start) {
        FilterField filterField = new HeaderFieldNameConverter(getListCache().getFieldKeyMap(), getEntityType())
                .getColumnFilterField(fieldName, getFlexFilterFields());
        List<Object> values = new ArrayList<>();
        if (filterField.getLatestParent() instanceof IBasedataField) {
            IBasedataField basedataField = (IBasedataField) filterField.getLatestParent();
            String showField = filterField.getFieldProp() == basedataField
                    ? ((BasedataEntityType) basedataField.getComplexType()).getNameProperty()
                    : filterField.getFieldProp().getName();
            QFilter dataRule = ServiceFactory.getService(PermissionService.class).getDataRuleForBdProp(
                    RequestContext.get().getCurrUserId(), getBizAppId(), basedataField.getBaseEntityId(), null, null);
            for (DynamicObject row : new BasedataSearchParser(basedataField).parse(showField, searchKey, start,
                    BaseListEnumDataParser.LIMIT, dataRule)) {
                values.add(row.get(showField));
            }
        }
        Map<String, Object> data = new HashMap<>(8);
        data.put("data", values);
        data.put("next", values.size() >= BaseListEnumDataParser.LIMIT);
        data.put("k", fieldName);
        data.put("size", BaseListEnumDataParser.LIMIT);
        data.put("start", start);
        getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "setListEnumFilterItems", data);
    }

    /**
     * Reveals the plain value of a masked cell (setPlainText); row -1 reveals the column on the
     * whole page.
     */
    public void getPlainText(Integer row, String fieldKey, List<Object> pks) {
        new ListPrivacyController(this).getPlainText(row, fieldKey, pks);
    }

    public void getPlainText(Integer row, String fieldKey, List<Object> pks, boolean isPlainText) {
        new ListPrivacyController(this).getPlainText(row, fieldKey, pks, isPlainText);
    }

    /**
     * The selected rows of the page: the grid state's selectedRows paired with selDatas, each
     * selected row's data as the list sent it (primaryKeyValue first, then its fields in
     * dataindex order).
     */
    public ListSelectedRowCollection getSelectedRows() {
        prepareSelection();
        return billListSelection.getCurrentPageSelectedRows();
    }

    /**
     * The focused row: the grid state's focusRow with its rowData; null when none was posted.
     */
    public ListSelectedRow getFocusRow() {
        prepareSelection();
        return billListSelection.getFocusRow();
    }

    /**
     * Opens the column settings of the list with each column's current settings; the page returns
     * the new settings, which closedCallBack stores for the user.
     */
    public void listFieldsControl() {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IListColumn column : getHeaderListColumns()) {
            columns.add(column.getListColumnConfigMap(getEntityType()));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_listcolumnsetting");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("listColumns", columns);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(getKey());
        closeCallBack.setActionId(LIST_FIELDS_CONTROL);
        parameter.setCloseCallBack(closeCallBack);
        getView().showForm(parameter);
    }

    /**
     * The column settings page returns a list of settings {listFieldKey, seq, visible, fixed}; they
     * are stored as the user's setting of the list's form and the list is bound again with them.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (LIST_FIELDS_CONTROL.equals(e.getActionId()) && e.getReturnData() instanceof List) {
            getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), getBillFormOrEntityId(),
                    SerializationUtils.toJsonString(e.getReturnData()));
            refresh();
        } else if (BILL_CLOSED.equals(e.getActionId())) {
            getListPluginProxy().fireBillClosedCallBack(new BillClosedCallBackEvent());
        }
    }

    /**
     * Whether the grid pages by 10,000 rows.
     */
    boolean isPC1WPageRows(GridState state) {
        return state.getPageRows() >= 10000;
    }

    /**
     * Index in the whole result of the first row of the current page.
     */
    int getStartLine() {
        GridState state = getEntryState();
        return (state.getCurrentPageIndex() - 1) * state.getPageRows();
    }

    ListSelectedRowCollection getCurrentListAllRowCollection() {
        return getListCache().getCurrentListAllRowCollection();
    }

    /**
     * The field name a header key is created from: the key itself, since the grid names each
     * column after its list field (customer_name for customer.name).
     */
    String getCreaterFieldName(MainEntityType entityType, String fieldName) {
        return fieldName;
    }

    /**
     * Filter fields of every flex dimension the list's flex columns were expanded into.
     */
    Map<String, FilterField> getFlexFilterFields() {
        Map<String, FilterField> filterFields = new HashMap<>();
        for (ExtendedFlexDimensions dimensions : getExtendedFlexDimensions().values()) {
            filterFields.putAll(dimensions.getFilterFields());
        }
        return filterFields;
    }

    /**
     * The list's filter: its design filter, the filter panel's filters and, when asked for, the
     * grid's header filter; ordered by the header sort or the list's own order.
     */
    @SuppressWarnings("unchecked")
    FilterParameter createFilterParameter(boolean withColumnFilter) {
        MainEntityType entityType = getEntityType();
        List<QFilter> filters = getQueryFilters(entityType);
        String columnQFilter = getEntryState().getColumnQFilter();
        if (withColumnFilter && StringUtils.isNotBlank(columnQFilter)) {
            filters.addAll((List<QFilter>) SerializationUtils.deSerializeFromBase64(columnQFilter));
        }
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.getQFilters().addAll(filters);
        filterParameter.setOrderBy(getOrderBy(entityType.getPrimaryKey().getName()));
        return filterParameter;
    }

    /**
     * The filter the list's rows are shown with, header filter included.
     */
    FilterParameter generalFilterParameter() {
        return createFilterParameter(true);
    }

    /**
     * Rows from start of the filter's result, of the given fields (all the list's fields when none
     * are given). The list always answers with the plain rows, without a count or sums, whatever
     * the flags ask for.
     */
    QueryResult getQueryResult(List<ListField> listFields, int start, int limit, boolean withCount,
            FilterParameter filterParameter, boolean plainRows, boolean withSum) {
        List<ListField> fields = listFields.isEmpty() ? getListFields() : listFields;
        QueryResult queryResult = new QueryResult();
        queryResult.setCollection(queryRows(fields, filterParameter.getQFilters(), filterParameter.getOrderBy(),
                start, limit, Collections.emptyList()));
        return queryResult;
    }

    QueryResult getQueryResult(List<ListField> listFields, ListSelectedRowCollection rows, boolean withCount,
            FilterParameter filterParameter, boolean plainRows, boolean withSum) {
        return getQueryResult(listFields, rows, withCount, filterParameter, plainRows, withSum, null);
    }

    /**
     * The given rows, by primary key, that pass the filter, in the filter's order. With a query
     * parameter, the rows are also packaged as the client gets them into its list model data, with
     * the columns it names in plain text.
     */
    QueryResult getQueryResult(List<ListField> listFields, ListSelectedRowCollection rows, boolean withCount,
            FilterParameter filterParameter, boolean plainRows, boolean withSum, QueryParam queryParam) {
        List<ListField> fields = listFields.isEmpty() ? getListFields() : listFields;
        List<Object> pks = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            pks.add(row.getPrimaryKeyValue());
        }
        List<QFilter> filters = new ArrayList<>(filterParameter.getQFilters());
        filters.add(new QFilter(getEntityType().getPrimaryKey().getName(), "in", pks));
        DynamicObjectCollection collection = queryRows(fields, filters, filterParameter.getOrderBy(), 0, -1,
                queryParam == null ? Collections.emptyList() : queryParam.plainTextCols);
        if (queryParam != null) {
            queryParam.listModelData.setValue(packageRows(fields, collection, 0));
        }
        QueryResult queryResult = new QueryResult();
        queryResult.setCollection(collection);
        return queryResult;
    }

    /**
     * The columns as the user set them: each column's setting (ListSettingFetcher) applied, with
     * its seq, and the black-listed fields passed on.
     */
    List<IListColumn> getPermListColumns() {
        MainEntityType entityType = getEntityType();
        List<Map<String, Object>> settings = ListSettingFetcher.getListFieldsControlColumns(getBillFormOrEntityId(),
                getListCache().getSchemeId(), isLookUp());
        return ViewCommonUtil.getEntityFields(entityType, getHeaderListColumns(), settings,
                EntityTypeUtil.getEntryEntities(entityType), true, getContext().getBlackFields());
    }

    /**
     * Puts the given columns in seq order within each container of the list; other controls keep
     * their places.
     */
    void rearrangeListColumns(List<IListColumn> columns) {
        for (Control item : getItems()) {
            if (item instanceof Container) {
                rearrangeListColumns((Container) item, columns);
            }
        }
    }

    private static void rearrangeListColumns(Container container, List<IListColumn> columns) {
        List<Integer> slots = new ArrayList<>();
        List<IListColumn> placed = new ArrayList<>();
        List<Control> items = container.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof IListColumn && columns.contains(items.get(i))) {
                slots.add(i);
                placed.add((IListColumn) items.get(i));
            }
            if (items.get(i) instanceof Container) {
                rearrangeListColumns((Container) items.get(i), columns);
            }
        }
        List<IListColumn> ordered = ViewCommonUtil.orderBySeq(placed);
        for (int i = 0; i < slots.size(); i++) {
            items.set(slots.get(i), (Control) ordered.get(i));
        }
    }

    /**
     * Paging and plain-text choices of a list query, and the rows packaged for the client it hands
     * back.
     */
    static class QueryParam {
        private List<String> plainTextCols = new ArrayList<>();
        private final RefObject<Map<String, Object>> listModelData = new RefObject<>();

        void setPlainTextCols(List<String> plainTextCols) {
            this.plainTextCols = plainTextCols;
        }

        RefObject<Map<String, Object>> getListModelData() {
            return listModelData;
        }
    }

    /**
     * Every list column of the list's views, in the order they were collected (when the list
     * binds, or when first asked for before that).
     */
    private List<IListColumn> getHeaderListColumns() {
        if (beforeCreateListColumnsArgs == null) {
            beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
        }
        return new ArrayList<>(beforeCreateListColumnsArgs.getListColumns());
    }

    private Map<String, ExtendedFlexDimensions> getExtendedFlexDimensions() {
        Map<String, ExtendedFlexDimensions> dimensions = new HashMap<>();
        for (IListColumn column : getHeaderListColumns()) {
            if (column instanceof FlexListColumn && ((FlexListColumn) column).getExtendedFlexDimensions() != null) {
                dimensions.put(column.getListFieldKey(), ((FlexListColumn) column).getExtendedFlexDimensions());
            }
        }
        return dimensions;
    }

    /**
     * A parser of the grid's header filter for one request; its row-filter events go to the list
     * plugins through the list view's plugin proxy.
     */
    private BillListHeaderFilterParser createHeaderFilterParser() {
        return new BillListHeaderFilterParser(appendingListColumnFilters, getEntryState(),
                Collections.singletonList(getListPluginProxy()::fireListRowFilter),
                getEntityType(), getContext().getFieldCompareTypeMap(), getListCache().getFieldKeyMap(),
                getExtendedFlexDimensions(), getBizAppId(), RequestContext.get().getOrgId());
    }

    /**
     * Drops the header filter of columns the user's settings hide, and rebuilds the header filter
     * from what is left.
     */
    private void removeFilterOfHiddenColumns() {
        for (Control item : getItems()) {
            if (!(item instanceof ListGridView)) {
                continue;
            }
            BillListHeaderFilterParser parser = createHeaderFilterParser();
            if (parser.removeQFilterByHiddenColumn((ListGridView) item, true)) {
                parser.getBuilderHeaderQFilters().apply(getHeaderListColumns(), getFlexFilterFields());
                new ColumnFilterEnumManager(this).invalidateAllCache();
            }
        }
    }

    /**
     * Selected rows are read from the data the list sent: the primary key, then each field under
     * its dataindex name, the bill number, bill status and base-data number and name fields under
     * the names of their roles.
     */
    private void prepareSelection() {
        MainEntityType entityType = getEntityType();
        String[] roles = {"billNo", "billStatus", "number", "name"};
        String[] roleFields = new String[4];
        if (entityType instanceof BillEntityType) {
            roleFields[0] = ((BillEntityType) entityType).getBillNo();
            roleFields[1] = ((BillEntityType) entityType).getBillStatus();
        } else if (entityType instanceof BasedataEntityType) {
            roleFields[2] = ((BasedataEntityType) entityType).getNumberProperty();
            roleFields[3] = ((BasedataEntityType) entityType).getNameProperty();
        }
        List<ListField> listFields = getListFields();
        QueryBuilderSelectFields selectFields = new QueryBuilderSelectFields(entityType);
        Map<String, String> keyFields = new LinkedHashMap<>();
        for (ListField field : getShownFields(listFields)) {
            String name = selectFields.getPropName(field);
            for (int i = 0; i < roles.length; i++) {
                if (name.equalsIgnoreCase(roleFields[i])) {
                    name = roles[i];
                }
            }
            keyFields.put(name, field.getFieldName());
        }
        billListSelection.setCachedListFields(Collections.singletonList(listFields.get(0).getKey()));
        billListSelection.setCachedListKeyFields(keyFields);
    }

    /**
     * The list plugins of the view, through its plugin proxy; none when the view hosts no list
     * plugins.
     */
    private ListViewPluginProxy getListPluginProxy() {
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        return proxy instanceof ListViewPluginProxy ? (ListViewPluginProxy) proxy : new ListViewPluginProxy();
    }

    private String getBizAppId() {
        return ShowFormHelper.getBizAppId(getView().getFormShowParameter());
    }

    private DynamicObjectType getReturnEntityType(List<ListField> listFields) {
        return queryRows(listFields, Collections.emptyList(), null, 0, 0, Collections.emptyList()).getDynamicObjectType();
    }

    private static Method findUserFormatMethod() {
        try {
            return UserFormatService.class.getDeclaredMethod("getUserFormat", Long.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
