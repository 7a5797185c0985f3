package kd.bos.list;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * The bill list control: a container whose children (a ListGridView, a card view) render the rows
 * of one entity. It holds the design settings BillListAp copies onto it, the list cache, the
 * user's list options and the context it shares with the filter container that drives it.
 * bindData wires its columns (parent, field rules, flex dimensions, query fields), binds its
 * children, which send the column layout, and then sends one page of rows, queried with the
 * QFilters of the shared context's filter parameters.
 */
@SdkPublic
public class BillList extends Container {

    private static final String PRIMARY_KEY_VALUE = "primaryKeyValue";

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
    private transient ListUserOption listUserOption;
    private transient BeforeCreateListColumnsArgs beforeCreateListColumnsArgs;
    private transient NumberFormatProvider numberFormatProvider;
    private transient String innerSelectEntryEntity;
    private transient boolean includeParent = true;
    private transient List<ActiveViewListener> activeViewListeners = new ArrayList<>();
    private transient List<QFilter> treeFilters = new ArrayList<>();
    private transient ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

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
     * Model of the rows: the entity shown, and a provider whose query result carries the decimal
     * formats of the fields the columns show (rows are queried by bindData itself).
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
                return () -> queryResult;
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
        if (beforeCreateListColumnsArgs == null) {
            beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
        }
        List<Control> columns = new ArrayList<>();
        for (IListColumn column : ViewCommonUtil
                .orderBySeq(new ArrayList<>(beforeCreateListColumnsArgs.getListColumns()))) {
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
        Set<String> fields = new HashSet<>();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        FieldControlRules rules = permissionService.getFieldControlRules(RequestContext.get().getCurrUserId(),
                ShowFormHelper.getBizAppId(getView().getFormShowParameter()), entityId);
        if (rules != null) {
            for (FieldControlRuleDto dto : rules.getFieldControlRuleDtos()) {
                FieldControlRule rule = dto.getFieldControlRule();
                if (rule != null) {
                    fields.addAll(rule.getCanNotReadFields());
                }
            }
        }
        return fields;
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
     * Sends the first page of rows again, with the current filters; a list not bound yet sends
     * nothing.
     */
    public void refresh() {
        if (beforeCreateListColumnsArgs != null) {
            sendRows(getListFields(), 0);
        }
    }

    /**
     * Takes the rows the client selected, posted back as {"selectedPks":[primary key, ...]}.
     */
    @Override
    public void postBack(Object state) {
        Object pks = state instanceof Map ? ((Map<?, ?>) state).get("selectedPks") : null;
        if (pks instanceof List) {
            selectedRows = createSelectedRows((List<?>) pks);
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /**
     * The selected rows that exist, with their numbers when the list shows base data.
     */
    private ListSelectedRowCollection createSelectedRows(List<?> pks) {
        MainEntityType entityType = getEntityType();
        String pkName = entityType.getPrimaryKey().getName();
        String numberProperty = entityType instanceof BasedataEntityType
                ? ((BasedataEntityType) entityType).getNumberProperty() : null;
        String selectFields = pkName + " as pk" + (numberProperty == null ? "" : "," + numberProperty + " as number");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        QFilter[] filters = {new QFilter(pkName, "in", pks)};
        for (DynamicObject found : ORM.create().query(entityId, selectFields, filters)) {
            ListSelectedRow row = new ListSelectedRow(found.get("pk"));
            row.setNumber(numberProperty == null ? null : found.getString("number"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Wires the columns, binds the child views (the grid sends its column layout) and sends the
     * page of rows that starts at the binding context's row index. A list without an entity only
     * binds its children.
     */
    @Override
    public void bindData(BindingContext bindingContext) {
        Map<String, ListField> listFields = null;
        if (StringUtils.isNotBlank(entityId)) {
            beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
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
            sendRows(listFields, bindingContext == null ? 0 : bindingContext.getRowIndex());
        }
    }

    /**
     * Decimal fields keep their precision and scale under their column's dataIndex ("nt" D).
     */
    private static NumberFormatProvider createNumberFormatProvider(Map<String, ListField> listFields) {
        NumberFormatProvider provider = new NumberFormatProvider();
        for (ListField field : listFields.values()) {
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
     * The head fields the columns show, keyed by field key; flex columns are expanded first.
     */
    private Map<String, ListField> getListFields() {
        MainEntityType entityType = getEntityType();
        boolean isListShowParameter = getView().getFormShowParameter() instanceof ListShowParameter;
        boolean lookUp = isLookUp();
        Map<String, ListField> listFields = new LinkedHashMap<>();
        for (IListColumn column : beforeCreateListColumnsArgs.getListColumns()) {
            if (column instanceof FlexListColumn) {
                ((FlexListColumn) column).extendFlexFields(entityType);
            }
            column.addFieldSet(listFields, entityType, true, isListShowParameter, lookUp);
        }
        return listFields;
    }

    /**
     * Sends setEntryProperty(listKey, "data", {dataindex, rows, datacount, pageindex, pagerows}):
     * dataindex maps each value name to its position in a row ("primaryKeyValue" first, then each
     * field under its column's dataIndex, then "rk", the row's index on the page, and "fseq", its
     * 1-based number in the whole result).
     */
    private void sendRows(Map<String, ListField> listFields, int startRow) {
        MainEntityType entityType = getEntityType();
        IDataEntityProperty primaryKey = entityType.getPrimaryKey();
        String pkName = primaryKey == null ? "id" : primaryKey.getName();
        Map<String, Integer> dataIndex = new LinkedHashMap<>();
        List<String> selectFields = new ArrayList<>();
        dataIndex.put(PRIMARY_KEY_VALUE, 0);
        selectFields.add(pkName + " as " + PRIMARY_KEY_VALUE);
        List<ListField> shownFields = new ArrayList<>();
        for (ListField field : listFields.values()) {
            String alias = field.getKey().replace('.', '_');
            if (!dataIndex.containsKey(alias) && StringUtils.isNotBlank(field.getFieldName())) {
                dataIndex.put(alias, dataIndex.size());
                selectFields.add(field.getFieldName() + " as " + alias);
                shownFields.add(field);
            }
        }
        dataIndex.put("rk", dataIndex.size());
        dataIndex.put("fseq", dataIndex.size());

        QFilter[] filters = getQueryFilters(entityType).toArray(new QFilter[0]);
        ORM orm = ORM.create();
        int dataCount = orm.query(entityId, pkName, filters).size();
        int pageSize = pageRow > 0 ? pageRow : 20;
        int start = Math.max(startRow, 0);
        DynamicObjectCollection page = orm.toPlainDynamicObjectCollection(orm.queryDataSet(getKey(), entityId,
                String.join(",", selectFields), filters, getOrderBy(pkName), start, pageSize, null));

        List<List<Object>> rows = new ArrayList<>(page.size());
        for (int i = 0; i < page.size(); i++) {
            DynamicObject row = page.get(i);
            List<Object> values = new ArrayList<>(dataIndex.size());
            values.add(row.get(PRIMARY_KEY_VALUE));
            for (ListField field : shownFields) {
                values.add(clientValue(field, row.get(field.getKey().replace('.', '_'))));
            }
            values.add(i);
            values.add(start + i + 1);
            rows.add(values);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataindex", dataIndex);
        data.put("rows", rows);
        data.put("datacount", dataCount);
        data.put("pageindex", start / pageSize + 1);
        data.put("pagerows", pageSize);
        getView().getService(IClientViewProxy.class).setEntryProperty(getKey(), "data", data);
    }

    /**
     * The design filter of the list and the QFilters of the shared context's client-query and
     * fast-query filter parameters, all of which a row must pass.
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
        return filters;
    }

    /**
     * The client filter's order, else the design sort setting, else the primary key.
     */
    private String getOrderBy(String pkName) {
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
     * Dates go to the client as text: a date field as yyyy-MM-dd, other date-times with the time.
     */
    private static Object clientValue(ListField field, Object value) {
        if (value instanceof Date) {
            String pattern = field.getSrcFieldProp() instanceof DateProp ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            return new SimpleDateFormat(pattern).format((Date) value);
        }
        return value;
    }
}
