/*
 * Turns a list control's layout settings and column controls into the maps the browser grid is
 * built from. bindData is the entry point and runs in a fixed order: createClientConfig pushes the
 * grid's own options through updateControlMeta, then createHeaderColumns asks createColumns for
 * the column maps, and entry lists ask a second time for sub-grid columns. Every column is built
 * from the owning BillList's entity type, user options and list cache. The field-key map in that
 * cache is read, extended and written back on each pass. Client rules are turned into per-cell and
 * per-row style rules.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.ClientBR;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientProperties;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.rule.ClientRuleExecuteContext;
import kd.bos.list.query.SchemeQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid child of a BillList. Its items are the column controls, and its properties are the
 * design-time settings serialized into the client config. setParent must be called before
 * bindData, createClientConfig or createColumns, because all of them read the parent's entity
 * type, cache and options without checking it.
 */
@SdkPublic
public class ListGridView extends Container implements IListChild {

    private static final Log logger = LogFactory.getLog(ListGridView.class);
    private static final String TOOLBAR_LOCATION = "tl";
    private static final String SHOW_SELECT_INFO = "showSelectInfo";
    private static final String SHOW_SEL_CHECKBOX = "selcheckbox";
    private static final String CHILDREN = "children";
    private static final String CELLSTYLERULES = "cellStyleRules";
    /**
     * "-1" is the default and means no toolbar location: createClientConfig omits the "tl" key for
     * it and for blank values.
     */
    private String toolbarLocation = "-1";
    /**
     * Form metadata for the bill being listed. It is read once by setEditableColumnEditor and then
     * kept for every later column of this grid.
     */
    FormMetadata formMeta = null;
    /**
     * Only a false value is sent to the client; true is left to the client's default.
     */
    private boolean showSelectInfo = true;

    /**
     * The same list instance is handed to every ListColumn, ListColumnGroup and MergeListColumn in
     * createColumns. Listeners added here after that point are still seen by those columns.
     */
    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();
    
    @ScriptDeprecated
    public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners(){
    	return listColumnCompareTypesSetListeners;
    }
    
    @ScriptDeprecated
    public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners){
    	this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
    }

    @SimplePropertyAttribute(name = "ToolbarLocation")
    @DefaultValueAttribute("-1")
    public String getToolbarLocation() {
        return toolbarLocation;
    }

    public void setToolbarLocation(String toolbarLocation) {
        this.toolbarLocation = toolbarLocation;
    }

    @SimplePropertyAttribute(name = "ShowSelectInfo")
    @DefaultValueAttribute("true")
    public boolean isShowSelectInfo() {
        return showSelectInfo;
    }

    public void setShowSelectInfo(boolean showSelectInfo) {
        this.showSelectInfo = showSelectInfo;
    }

    private Map<String, Object> operationCol;

    @SdkDeprecated
    @SimplePropertyAttribute
    @Deprecated
    public Map<String, Object> getOperationCol() {
        return operationCol;
    }

    @SdkDeprecated
    @Deprecated
    public void setOperationCol(Map<String, Object> operationCol) {
        this.operationCol = operationCol;
    }

    /**
     * Client rules are executed by createClientRules. The cond and style entries of their output
     * end up as cell style rules, keyed by fieldKey, or as row style rules, when type is
     * "rowStyleRules".
     */
    private List<ClientBR> clientRules = new ArrayList<>();

    @CollectionPropertyAttribute(collectionItemPropertyType = ClientBR.class)
    public List<ClientBR> getClientRules() {
        return clientRules;
    }

    public void setClientRules(List<ClientBR> clientRules) {
        this.clientRules = clientRules;
    }

    private boolean paginationHide;

    @SimplePropertyAttribute(name = "PaginationHide")
    public boolean isPaginationHide() {
        return paginationHide;
    }

    public void setPaginationHide(boolean paginationHide) {
        this.paginationHide = paginationHide;
    }

    // 是否显示选择框，默认为true
    private boolean showSelCheckbox = true;

    /**
     * 获取是否显示单选框或复选框配置
     *
     * @return
     */
    @SimplePropertyAttribute(name = "ShowSelCheckbox")
    @DefaultValueAttribute("true")
    public boolean isShowSelCheckbox() {
        return showSelCheckbox;
    }

    /**
     * 设置是否显示单选框或复选框配置
     *
     * @param showSelCheckbox
     */
    public void setShowSelCheckbox(boolean showSelCheckbox) {
        this.showSelCheckbox = showSelCheckbox;
    }

    /**
     * 控制列表显隐
     */
    private int visible;

    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    /*
     * 控制列表显隐
     */
    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    /**
     * 标题字号。默认12
     */
    private int titleFontSize = 12;

    /**
     * 标题自动换行。默认false。
     */
    private boolean titleAutoWrap;

    /**
     * 行高
     */
    private String rowHeight;

    private String maxRowHeight;

    /**
     * 自动行高。默认false。
     */
    private boolean autoRowHeight;

    /**
     * 列宽样式
     */
    private String columnWidthStyle;

    /**
     * 是否是分录列表
     */
    private boolean is_DetailEntry;

    /**
     * 标准单据formId
     */
    private String formDetailId;

    /**
     * 标准单据高度
     */
    private String formDetailHeight;

    /**
     * 标准单据否支持自动高度
     */
    private boolean formDetailAutoHeight;

    /**
     * 列表头高
     */
    private String headHeight;

    private int orderAndFilter;

    @SimplePropertyAttribute
    @DefaultValueAttribute("12")
    public int getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @SimplePropertyAttribute(name = "TitleAutoWrap")
    public boolean isTitleAutoWrap() {
        return titleAutoWrap;
    }

    public void setTitleAutoWrap(boolean titleAutoWrap) {
        this.titleAutoWrap = titleAutoWrap;
    }

    @SimplePropertyAttribute
    public String getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(String rowHeight) {
        this.rowHeight = rowHeight;
    }

    @SimplePropertyAttribute
    public String getMaxRowHeight() {
        return maxRowHeight;
    }

    public void setMaxRowHeight(String maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }

    @SimplePropertyAttribute(name = "AutoRowHeight")
    public boolean isAutoRowHeight() {
        return autoRowHeight;
    }

    public void setAutoRowHeight(boolean autoRowHeight) {
        this.autoRowHeight = autoRowHeight;
    }

    @SimplePropertyAttribute(name = "ColumnWidthStyle")
    public String getColumnWidthStyle() {
        return columnWidthStyle;
    }

    public void setColumnWidthStyle(String columnWidthStyle) {
        this.columnWidthStyle = columnWidthStyle;
    }

    @SimplePropertyAttribute(name = "DetailEntry")
    public boolean isDetailEntry() {
        return is_DetailEntry;
    }

    public void setDetailEntry(boolean isDetailEntry) {
        this.is_DetailEntry = isDetailEntry;
    }

    @SimplePropertyAttribute
    public String getFormDetailId() {
        return formDetailId;
    }

    public void setFormDetailId(String formDetailId) {
        this.formDetailId = formDetailId;
    }

    @SimplePropertyAttribute
    public String getFormDetailHeight() {
        return formDetailHeight;
    }

    public void setFormDetailHeight(String formDetailHeight) {
        this.formDetailHeight = formDetailHeight;
    }

    @SimplePropertyAttribute(name = "FormDetailAutoHeight")
    public boolean isFormDetailAutoHeight() {
        return formDetailAutoHeight;
    }

    public void setFormDetailAutoHeight(boolean formDetailAutoHeight) {
        this.formDetailAutoHeight = formDetailAutoHeight;
    }

    @SimplePropertyAttribute
    public String getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(String headHeight) {
        this.headHeight = headHeight;
    }

    /**
     * 返回当前的排序和过滤项设置
     *
     * @return 0：不设置，1：禁用排序和过滤，2：只禁用过滤，3：只禁用排序。默认为0
     */
    @SimplePropertyAttribute(name = "OrderAndFilter")
    public int getOrderAndFilter() {
        return orderAndFilter;
    }

    /**
     * 设置列表字段的排序和过滤
     */
    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }

    /**
     * 分页类型
     */
    private String pageType = "";

    @SimplePropertyAttribute(name = "PageType")
    public String getPageType() {
        return pageType;
    }

    public void setPageType(String type) {
        this.pageType = type;
    }

    /**
     * 设置列冻结列表
     */
    private List<Map<String, String>> freezeList;

    /**
     * 设置列冻结列表
     *
     * @return
     */
    @SimplePropertyAttribute
    public List<Map<String, String>> getFreezeList() {
        return freezeList;
    }

    /**
     * 设置列冻结列表
     */
    public void setFreezeList(List<Map<String, String>> freezeList) {
        this.freezeList = freezeList;
    }

    // 父列表控件的引用
    protected BillList parent;
    /**
     * Captured lazily by createColumns from the list query result. While it stays null, the
     * decimal editor formatting in createColumn and the amount precision copy in
     * setEditableColumnEditor are skipped.
     */
    private NumberFormatProvider numberFormatProvider;

    @Override
    public void bindData(BindingContext bctx) {
        // With no entity id there is nothing to describe, so nothing is sent, not even the control
        // metadata update.
        if (StringUtils.isBlank(parent.getEntityId())) {
            return;
        }
        // 更新列表控件元数据相关属性
        updateControlMeta();
        // 列字段信息
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        // Building the header columns also fills and stores the list cache's field-key map.
        Map<String, Object> headerColumns = createHeaderColumns();
        // The header columns are also pushed to the Qing view only for a non-Qing grid shown
        // through a ListShowParameter, and only once the list cache records that a Qing view was
        // added.
        if (!(this instanceof QingView) && ((this.getView().getFormShowParameter()) instanceof ListShowParameter)){
            ListCache listCache = this.getParent().getListCache();
            if (listCache.getIsQingViewAdded()) {
                QingColumnsPusher.asyncPush(this.getKey(), this.getView().getPageCache(), this.getView().getPageId(), headerColumns);
            }
        }
        clientViewProxy.preInvokeControlMethod(getKey(), "createGridColumns", new Object[]{headerColumns});
        // Entry lists also get sub-grid columns built by createColumns(false). That run switches
        // the parent to the entry entity and uses the per-entity filtering rules.
        if (isDetailEntry()) {
            Map<String, Object> meta = new HashMap<>();
            meta.put("rk", "rk");
            meta.put("columns", createColumns(false));
            clientViewProxy.preInvokeControlMethod(getKey(), "createSubGridColumns", new Object[]{meta});
        }
    }

    @Override
    public Map<String, Object> createClientConfig() {
        // Each key below is added only when its value differs from what the client assumes, except
        // "vi", "phide", "pt", "type", "scp" and "noColDrag", which are always sent. Example: with
        // autoRowHeight true and maxRowHeight "200", the map gets "arh" true and "mrh" "200", and
        // "rh" is left out even if rowHeight is set.
        Map<String, Object> map = super.createClientConfig();
        if (isInvisible()) {
            map.put("vi", 0);
        } else {
            map.put("vi", visible);
        }
        map.put("phide", paginationHide);
        // 分页类型
        map.put("pt", getPageType());
        if (isAutoRowHeight()) {
            map.put("arh", isAutoRowHeight());
        }
        if (isAutoRowHeight() && StringUtils.isNotBlank(getMaxRowHeight())) {
            map.put("mrh", getMaxRowHeight());
        }
        if (!isAutoRowHeight() && StringUtils.isNotBlank(getRowHeight())) {
            map.put("rh", getRowHeight());
        }
        if (StringUtils.isNotBlank(getHeadHeight())) {
            map.put("hh", getHeadHeight());
        }
        map.put("type", "grid");
        if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
            map.put(TOOLBAR_LOCATION, toolbarLocation);
        }
        if (!showSelectInfo) {
            map.put(SHOW_SELECT_INFO, false);
        }
        // The selcheckbox flag is never sent in lookup mode, so a lookup list keeps its selection
        // checkboxes even when showSelCheckbox is false.
        if (!parent.isLookUp() && !isShowSelCheckbox()) {
            map.put(SHOW_SEL_CHECKBOX, isShowSelCheckbox());
        }
        // Aggregates are fetched automatically when the parent loads sums first or when the bill
        // parameter "autosum" is on. The parameter defaults to false.
        if (parent.isSumDataLoadOnFirst() || ListBillParameterLoader
                .option(parent.getEntityType().getName(), "autosum", false)) {
            map.put("autoGetAggData", true);
        }
        if (getTitleFontSize() != 12) {
            map.put("tfs", getTitleFontSize());
        }
        // Unlike autosum, the "listcolumnbasedatafilter" bill parameter defaults to true, so "bif"
        // is sent unless it is switched off.
        if (ListBillParameterLoader.option(parent.getEntityType().getName(), "listcolumnbasedatafilter", true)) {
            map.put("bif", true);
        }
        if (isTitleAutoWrap()) {
            map.put("taw", isTitleAutoWrap());
        }

        Object suppresscopy = ListSysPublicParameter.option("suppresscopy");
        // "scp" is always present. It becomes false when the system parameter is absent, and
        // otherwise is the string value parsed as a boolean, so any text other than "true" also
        // gives false.
        map.put("scp", suppresscopy != null ? Boolean.parseBoolean(suppresscopy.toString()) : false);

		// These two system options are sent only when they are set, leaving the client default in
		// place otherwise.
		Object checkboxonly = ListSysPublicParameter.option("checkboxonly");
		if (checkboxonly != null) {
			map.put(ClientProperties.CheckBoxOnly, Boolean.parseBoolean(checkboxonly.toString()));
		}
		Object chkkeepselect = ListSysPublicParameter.option("chkkeepselect");
		if (chkkeepselect != null) {
			map.put(ClientProperties.CheckKeepSelect, Boolean.parseBoolean(chkkeepselect.toString()));
		}

		// The scheme is looked up only when the list cache holds a non-blank scheme id. A missing
		// scheme leaves column dragging allowed.
		SchemeQuery schemeQuery = new SchemeQuery();
		FilterScheme scheme = null;
		String schemeId = getParent().getListCache().getSchemeId();
		if (StringUtils.isNotBlank(schemeId)){
			scheme = schemeQuery.getScheme(schemeId);
		}
		// Column dragging is blocked for a fixed scheme and for a shared scheme whose user id
		// differs from the current user. Example: a shared scheme owned by another user gives
		// noColDrag true, and the same scheme owned by the current user gives false.
		if (scheme != null && (scheme.isFixed() || (scheme.isShare() && RequestContext.get().getCurrUserId() != scheme.getUserId()))) {
			map.put("noColDrag",true);
		} else {
			map.put("noColDrag",false);
		}
        return map;
    }

    /**
     * Empty hook, overridable by subclasses.
     */
    protected void createChildClientConfigs(Map<String, Object> map) {
    }

    /**
     * 将列表控件元属性更新到前端列表
     */
    private void updateControlMeta() {
        // The action payload is a two-element list of this grid's key followed by a freshly built
        // client config. This means every bindData re-reads the bill and system parameters.
        List<Object> list = new ArrayList<>();
        list.add(this.getKey());
        list.add(this.createClientConfig());
        this.clientViewProxy.addAction("updateControlMetadata", list);
    }

    /**
     * 获取当前选中的分录，主键字段名中的“.”替换为“_”
     *
     * @return
     */
    private List<EntryEntityDto> getEntryEntities() {
        // The DTOs returned by the parent are changed in place before being sent. Example: a pk
        // field name "entry.id" becomes "entry_id".
        List<EntryEntityDto> entryEntityDtos = parent.getSelectedEntryEntityDtos();
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            entryEntityDto.setPkFieldName(entryEntityDto.getPkFieldName().replace(".", "_"));
        }
        return entryEntityDtos;
    }

    /**
     * 根据排序和过滤项的设置，修改排序和过滤属性
     *
     * @param col
     */
    private void createOrderAndFilterColumn(Map<String, Object> col) {
        // Setting 0 leaves the column's own sort and filter flags untouched. Any other value is
        // applied by setOrderAndFilterColumn.
        int order = getOrderAndFilter();
        if (order == 0) { // 0：不设置
            return;
        } else {
            setOrderAndFilterColumn(col, order);
        }
    }

    /**
     * 根据orderAndFilter的设置，对列进行过滤和排序
     *
     * @param col
     * @param orderAndFilter : 0：不设置，1：禁用排序和过滤，2：只禁用过滤，3：只禁用排序。默认为0
     */
    @SuppressWarnings("unchecked")
    private void setOrderAndFilterColumn(Map<String, Object> col, int orderAndFilter) {
        // A column with a children list is a group. The flags go only onto its leaf maps, through
        // recursion, and never onto the group map itself. Example: with setting 2, a group with
        // children a and b ends with filter false on a and on b. Values outside 1–3 change
        // nothing.
        if (col.get(CHILDREN) != null && col.get(CHILDREN) instanceof List<?>) {
            List<Object> list = (List<Object>) col.get(CHILDREN);
            for (Object o : list) {
                if (o instanceof Map<?, ?>) {
                    Map<String, Object> m = (HashMap<String, Object>) o;
                    setOrderAndFilterColumn(m, orderAndFilter);
                }
            }
        } else if (orderAndFilter == 1) { // 禁用排序和过滤
            col.put("filter", false);
            col.put("sort", false);
        } else if (orderAndFilter == 2) { // 只禁用过滤
            col.put("filter", false);
        } else if (orderAndFilter == 3) { // 只禁用排序
            col.put("sort", false);
        }
    }

    /**
     * 生成表头列信息
     *
     * @return
     */
    private Map<String, Object> createHeaderColumns() {
        // 表头列信息
        List<Map<String, Object>> cols = createColumns(true);
        Map<String, Object> meta = new HashMap<>(16);
        meta.put("rk", "rk");
        meta.put("seq", "fseq");
        meta.put("columns", cols);
        // Selected entry rows are sent with their pk field names rewritten by getEntryEntities.
        meta.put("entryentities", getEntryEntities());
        if (isInvisible()) {
            meta.put("vi", 0);
        } else {
            meta.put("vi", visible);
        }
        meta.put("gridtype", "VIEWGRID");
        // Row merging depends on the form's custom parameters as well as the user's list options.
        meta.put("mergerow", getParent().getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams()));
        meta.put("isGridStriped", getParent().getListUserOption().isGridStriped());
        meta.put("isCellSum", getParent().getListUserOption().isCellSum());
        // The value sent is the negation of the user option isNoHeaderSpan.
        meta.put("noHeaderSpan", !getParent().getListUserOption().isNoHeaderSpan());
        if (getOperationCol() != null) {
            meta.put("operations", createOperationCol());
        }
        if (StringUtils.isNotBlank(getFormDetailId())) {
            // 标准单据formId
            meta.put("formDetailId", getFormDetailId());
        }
        if (StringUtils.isNotBlank(getFormDetailHeight())) {
            // 标准单据高度
            meta.put("formDetailHeight", getFormDetailHeight());
        }
        if (StringUtils.isNotBlank(getColumnWidthStyle())) {
            meta.put("columnWidthStyle", getColumnWidthStyle());
        }
        if (isDetailEntry()) {
            meta.put("detailentry", true);
            if (isFormDetailAutoHeight()) {
                meta.put("formDetailAutoHeight", true);
            }
        }
        // 行样式规则
        List<Map<String, Object>> rowStyleRules = buildRowStyleRules();
        if (!rowStyleRules.isEmpty()) {
            meta.put("rowStyleRules", rowStyleRules);
        }
        setTotalType(meta);
        return meta;
    }

    private Map<String, Object> createOperationCol() {
        // Renames the configured entries: "operationColItems" becomes "items" and "colIndex"
        // becomes "position". Callers build this only when operationCol is non-null.
        Map<String, Object> item = new HashMap<>();
        item.put("items", getOperationCol().get("operationColItems"));
        item.put("position", getOperationCol().get("colIndex"));
        return item;
    }

    @Override
    public void setParent(BillList parent) {
        this.parent = parent;
    }

    public BillList getParent() {
        return parent;
    }

    /**
     * 判断列是否有效
     *
     * @param bHideSeq
     * @param col
     * @return
     */
    private boolean isValidListColumn(boolean bHideSeq, IListColumn col) {
        // A column is dropped only when the user has chosen to hide sequence columns and this
        // column is an entity-sequence column. Every other column is valid.
        return !bHideSeq || col.getSeqColType() != SeqColumnType.EntitySeq;
    }

    /**
     * 列单元格样式规则项添加
     *
     * @param column
     * @param key
     */
    private void addCellStyleRules(Map<String, Object> column, String key) {
        // Client rules are executed again on every call, once per column. A rule is attached to
        // the column only when its fieldKey equals the column key. Matches are appended to any
        // cellStyleRules the column map already carries, and only their cond and style are copied.
        if ((getClientRules() != null) && !getClientRules().isEmpty()) {
            List<Map<String, Object>> rules = createClientRules();
            List<Map<String, Object>> cellStyleRules = column.get(CELLSTYLERULES) == null
                    ? new ArrayList<Map<String, Object>>()
                    : (List<Map<String, Object>>) column.get(CELLSTYLERULES);
            Map<String, Object> transRule = null;
            for (Map<String, Object> rule : rules) {
                transRule = new HashMap<String, Object>();
                if (rule.get("fieldKey") != null && rule.get("fieldKey").equals(key)) {
                    transRule.put("cond", rule.get("cond"));
                    transRule.put("style", rule.get("style"));
                    cellStyleRules.add(transRule);
                }
            }
            column.put(CELLSTYLERULES, cellStyleRules);
        }
    }

    /**
     * 众多ListColumnGroup，递归查找列
     *
     * @param column
     * @param listColumnGroup
     */
    private void addCellStyleRulesListColumnGroup(Map<String, Object> column, ListColumnGroup listColumnGroup) {
        // Walks the group's child maps. Each child map is passed down together with every nested
        // ListColumnGroup among this group's items, and then gets the cell style rules for its own
        // "key". An empty or missing children list does nothing.
        List<Map<String, Object>> maps = (List<Map<String, Object>>) column.get(CHILDREN);
        List<kd.bos.form.control.Control> items = listColumnGroup.getItems();
        if (!CollectionUtils.isEmpty(maps)) {
            for (Map<String, Object> map : maps) {
                String key = (String) map.get("key");
                for (kd.bos.form.control.Control item : items) {
                    if (item instanceof ListColumnGroup) {
                        addCellStyleRulesListColumnGroup(map, (ListColumnGroup) item);
                    }
                }
                addCellStyleRules(map, key);
            }
        }
    }

    /**
     * 设置可编辑列的编辑器属性
     *
     * @param col
     * @param filterField
     * @param editor
     */
    private void setEditableColumnEditor(IListColumn col, FilterField filterField, Map<String, Object> editor, Map<String, Map<String, Object>> decimalFieldMap) {
        // The editor is changed only after a chain of checks passes in order: a field property
        // exists, the parent has before-create arguments, the column's field key is listed as
        // editable, the bill id is not blank, form and entity metadata can be read, and
        // permissions allow both reading and writing the field. Any failing check returns silently
        // and leaves the editor as it was.
        if (filterField != null && filterField.getFieldProp() != null) {
            if (parent != null && parent.getBeforeCreateListColumnsArgs() != null) {
                String fieldKey = col.getListFieldKey();
                // 未指定为可编辑列时直接返回
                if (!parent.getBeforeCreateListColumnsArgs().getEditableColumnKeys().contains(fieldKey)) {
                    return;
                }
                IDataEntityProperty fieldProp = filterField.getFieldProp();
                // For amount fields the precision "pc" is copied from the decimal format map. This
                // happens before the bill id and permission checks, so it can be set even when the
                // column later stays non-editable.
                if (numberFormatProvider != null) {
                    if (fieldProp instanceof AmountProp) {
                        Map<String, Object> colType = decimalFieldMap.get(fieldKey);
                        if (colType != null) {
                            editor.put("pc", colType.get("pc"));
                        }
                    }
                }
                // 单据标识为空时不设置
                if (StringUtils.isBlank(parent.getBillFormOrEntityId())) {
                    return;
                }

                // The form metadata is read and bound to its entity metadata only on the first
                // call. Later columns reuse the cached formMeta.
                String id = MetadataDao.getIdByNumber(parent.getBillFormOrEntityId(), MetaCategory.Form);
                if (formMeta == null) {
                    formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                    if (formMeta == null) {
                        return;
                    } else {
                        if (StringUtils.isNotBlank(formMeta.getEntityId())) {
                            EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta(formMeta.getEntityId(),
                                    MetaCategory.Entity);
                            if (meta == null) {
                                return;
                            }
                            formMeta.bindEntityMetadata(meta);
                        }
                    }
                }
                // 用户id
                long userId = Long.parseLong(RequestContext.get().getUserId());
                // 对象标识
                String entityNumber = parent.getListModel().getDataEntityType().getName();
                // 应用
                String bizAppId = ShowFormHelper.getBizAppId(this.getView().getFormShowParameter());
                PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
                FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, bizAppId,
                        entityNumber);
                // 字段不可读或不可写时不允许编辑
                if (fieldControlRules != null) {
                    // One rule in any permission DTO that marks the field as unreadable or
                    // unwritable ends the method without marking the editor.
                    for (FieldControlRuleDto ruleDto : fieldControlRules.getFieldControlRuleDtos()) {
                        FieldControlRule fieldControlRule = ruleDto.getFieldControlRule();
                        if (fieldControlRule != null && (fieldControlRule.getCanNotReadFields().contains(fieldKey)
                                || fieldControlRule.getCanNotWriteFields().contains(fieldKey))) {
                            return;
                        }
                    }
                }
                boolean isValidateField = false;
                // 只允许文本、整数、小数、长整数、金额字段可编辑
                List<Class<?>> fieldTypeClz = Arrays.asList(TextField.class, IntegerField.class, DecimalField.class, BigIntField.class, AmountField.class);
                Field<?> field = null;
                // Stops at the first FieldAp whose field key matches and whose class is allowed. A
                // key match of another type does not stop the scan.
                for (ControlAp<?> ctlAp : formMeta.getItems()) {
                    if (ctlAp instanceof FieldAp) {
                        field = ((FieldAp) ctlAp).getField();
                        if (field != null && StringUtils.equals(field.getKey(), fieldKey)) {
                            if (fieldTypeClz.contains(field.getClass())) {
                                isValidateField = true;
                                break;
                            }
                        }
                    }
                }

                if (isValidateField) {
                    if (field instanceof TextField) {
                        editor.put("maxlength", ((TextField) field).getMaxLength());
                    }
                }
                editor.put("eb", isValidateField);
            } else {
                return;
            }
        } else {
            return;
        }

    }

    /**
     * 创建一个列
     *
     * @param entityType
     * @param col
     * @param filterField
     * @return
     */
    private Map<String, Object> createColumn(MainEntityType entityType, IListColumn col, FilterField filterField, Map<String, Map<String, Object>> decimalFieldMap) {
        // 设置无小数位时显示为整数
        if (col instanceof DecimalListColumn) {
            ((DecimalListColumn) col).setNoDisplayScaleZero(!getParent().getListUserOption().isShowZero());
        }
        if(col instanceof MergeListColumn) {
        	 ((MergeListColumn) col).setNoDisplayScaleZero(!getParent().getListUserOption().isShowZero());
        }
        // 创建列属性
        Map<String, Object> column = col.createColumn(entityType);
        // Takes the editor map from the column's own map, so the editor helpers below change that
        // column map directly.
        Map<String, Object> editor = (Map<String, Object>) column.get("editor");

        // Combo fields get their editor items from the combo property and the field's latest
        // parent. Decimal fields get their editor settings from the decimal property.
        if (filterField != null && filterField.getFieldProp() instanceof ComboProp) {
            ViewCommonUtil.setComboListColumnEditor(col, (ComboProp) filterField.getFieldProp(), editor,
                    filterField.getLatestParent());
        }
        if (filterField != null && filterField.getFieldProp() instanceof DecimalProp) {
            ViewCommonUtil.setDecimalColumnEditor(col, filterField.getFieldProp(), column);
        }
        // The number-format editor is added only once createColumns has captured a number format
        // provider.
        if (numberFormatProvider != null) {
            if (filterField != null && filterField.getFieldProp() instanceof DecimalProp) {
                ViewCommonUtil.createDecimalEditor(column, editor, decimalFieldMap);
            }
        }
        // 如果有单元格样式规则项列，添加cellStyleRules
        addCellStyleRules(column, ((kd.bos.form.control.Control) col).getKey());
        // 设置可编辑列的编辑器属性
        setEditableColumnEditor(col, filterField, editor, decimalFieldMap);
        return column;
    }

    /**
     * 设置列表的totalType
     *
     * @param meta
     */
    private void setTotalType(Map<String, Object> meta) {
        if (parent != null && parent.getBeforeCreateListColumnsArgs() != null) {
            // totalType is sent only when the parent's before-create arguments carry a non-blank
            // value, so the client default applies otherwise.
            BeforeCreateListColumnsArgs args = parent.getBeforeCreateListColumnsArgs();
            if (StringUtils.isNotBlank(args.getTotalType())) {
                meta.put("totalType", args.getTotalType());
            }
        }
    }

    /**
     * 生成列表列信息
     *
     * @return
     */
    public List<Map<String, Object>> createColumns(boolean isHeader) {
        // With isHeader true it builds the main grid columns, including groups and container
        // columns. With false it builds the entry sub-grid columns for an entry list. In both
        // modes each leaf column is added to the list cache's field-key map, which is written back
        // at the end.
        List<Map<String, Object>> cols = new ArrayList<>();
        boolean bHideSeq = getParent().getListUserOption().isHideSeq();
        MainEntityType entityType = getParent().getEntityType();
        // 小数字段格式
        Map<String, Map<String, Object>> decimalFieldMap = new HashMap<>();
        IListDataProvider provider = parent.getListModel().getProvider();
        // Falls back to an empty decimal format map when the query result or its number format
        // provider is missing.
        if (provider != null && provider.getQueryResult() != null
                && provider.getQueryResult().getNumberFormatProvider() != null) {
            if (provider.getQueryResult().getNumberFormatProvider().getDecimalFieldMap() != null) {
                decimalFieldMap = provider.getQueryResult().getNumberFormatProvider().getDecimalFieldMap();
            }
        }

        // 实体名，分录子表格时取分录实体名
        String entityName = parent.getEntityType().getName();
        List<Control> listColumns = getItems();
        // The sub-grid needs the entry entity's columns. The parent's inner selected entity and
        // include-parent flag are switched only while rearrangeAndExetendFlex runs and are
        // restored before the blank-name check, so an early return still leaves the parent as it
        // was.
        if (isDetailEntry() && !isHeader) {
            entityName = parent.buildCreateEntityName();
            parent.setInnerSelectEntryEntity(entityName);
            parent.setIncludeParent(false);
            listColumns = parent.rearrangeAndExetendFlex();
            parent.setInnerSelectEntryEntity(parent.getEntityType().getName());
            parent.setIncludeParent(true);
            if (StringUtils.isBlank(entityName)) {
                return cols;
            }
        }
        // Frozen-column settings are applied to the column controls before any of their maps are
        // built in the loop below.
        GridConfigRenderUtils.setListColumnFixed(listColumns, getFreezeList());
        Map<String, String> fieldKeyMap = getParent().getListCache().getFieldKeyMap();
        // The provider is captured on the first call that finds one and is kept afterwards.
        if (numberFormatProvider == null) {
            if (provider != null && provider.getQueryResult() != null
                    && provider.getQueryResult().getNumberFormatProvider() != null) {
                numberFormatProvider = provider.getQueryResult().getNumberFormatProvider();
            }
        }
        // The current user's format settings are given to groups, container columns and date
        // columns so that their values are formatted for that user.
        FormatObject userFormat = UserFormatService.getUserFormat(RequestContext.get().getCurrUserId());
        for (kd.bos.form.control.Control item : listColumns) {
            if (item instanceof ListColumn) {
                ((ListColumn) item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
            } else if (item instanceof ListColumnGroup) {
                ((ListColumnGroup) item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
            }else if(item instanceof MergeListColumn) {
            	((MergeListColumn) item).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
            }
            // Groups and container columns are built as whole subtrees only for the header. Their
            // leaf field keys are then registered by walking the control tree against the built
            // children list, which is "children" for groups and "items" for containers. In the
            // sub-grid pass they reach the IListColumn check below instead.
            if (isHeader && item instanceof ListColumnGroup) {
                ListColumnGroup col = (ListColumnGroup) item;
                col.setNoDisplayScaleZero(!getParent().getListUserOption().isShowZero());
                col.setFormatObject(userFormat);
                Map<String, Object> column = col.createColumn(entityType, decimalFieldMap, getOrderAndFilter());
                addCellStyleRulesListColumnGroup(column, col);
                cols.add(column);
                // 设置字段的fieldKey+SubKey
                setFieldKey(fieldKeyMap, (Container) col, (List<Map<String, Object>>) column.get(CHILDREN), CHILDREN);
                continue;
            } else if (isHeader && item instanceof AbstractListContainerColumn) {
                AbstractListContainerColumn col = (AbstractListContainerColumn) item;
                col.setView(getView());
                col.setParentViewKey(getKey());
                col.setParent(this);
                // Container columns get a context copied from the parent's unreadable fields,
                // black fields and single-org mode.
                col.setContext(new ListColumnContext(getParent().getContext().getCanNotReadFields(),
                        getParent().getContext().getBlackFields(), getParent().getContext().isSingleOrgMode()));
                col.setDecimalFieldMap(decimalFieldMap);
                col.setFormatObject(userFormat);
                Map<String, Object> column = col.createColumn(entityType);
                cols.add(column);
                setFieldKey(fieldKeyMap, (Container) col, (List<Map<String, Object>>) column.get("items"), "items");
                continue;
            }
            if (!(item instanceof IListColumn)) {
                continue;
            }
            IListColumn col = (IListColumn) item;
            if (!isValidListColumn(bHideSeq, col)) {
                continue;
            }
            FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
            // && binds tighter than ||, so a column reporting itself hidden is skipped in every
            // grid. The other two skips apply only to entry lists: a field whose entity key
            // differs from the current entity name (ignoring case), and, in the sub-grid,
            // entity-sequence columns.
            if (isDetailEntry() && ((filterField != null && !entityName.equalsIgnoreCase(filterField.getEntityKey())) || (!isHeader && col.getSeqColType() == SeqColumnType.EntitySeq))
                    || col.isListColumnHidden(entityType,
                    (getView().getFormShowParameter() instanceof ListShowParameter), parent.isLookUp())) {
                continue;
            }
            // 非表头列时设置源字段属性
            if (!isHeader && item instanceof ListColumn && filterField != null) {
                ((ListColumn) item).setSrcFieldProp(filterField.getSrcFieldProp());
            }
            if (col instanceof DateListColumn) {
                ((DateListColumn) col).setFormatObject(userFormat);
            }
            // Registers the column's dataIndex, and for a split flex column each child's
            // dataIndex, in the field-key map.
            Map<String, Object> column = createColumn(entityType, decimalFieldMap, col, filterField);
            putFlexListColumnFieldKeyMap(fieldKeyMap, item, column);
            fieldKeyMap.put(column.get("dataIndex").toString(), col.toString());
            cols.add(column);
        }
        getParent().getListCache().putFieldKeyMap(fieldKeyMap);
        return cols;
    }

    private static void putFlexListColumnFieldKeyMap(Map<String, String> fieldKeyMap, Control item,
                                                     Map<String, Object> column) {
        // Only a split FlexListColumn has child maps to register. Each child maps its dataIndex to
        // its fieldName.
        if (item instanceof FlexListColumn && ((FlexListColumn) item).isSplit()) {
            List<Map<String, Object>> children = (List<Map<String, Object>>) column.get("children");
            for (Map<String, Object> child : children) {
                fieldKeyMap.put(child.get("dataIndex").toString(), child.get("fieldName").toString());
            }
        }
    }

    private Map<String, Object> createColumn(MainEntityType entityType,
                                             Map<String, Map<String, Object>> decimalFieldMap, IListColumn col, FilterField filterField) {
        // Wires the column to this grid, its parent view key and view, and a context built from
        // the parent's unreadable fields, black fields and single-org mode, before its map is
        // built.
        col.setParentViewKey(getKey());
        col.setParent(this);
        col.setContext(new ListColumnContext(getParent().getContext().getCanNotReadFields(),
                getParent().getContext().getBlackFields(), getParent().getContext().isSingleOrgMode()));
        if (col instanceof Control && (getView()) != null) {
            ((Control) col).setView(getView());
        }
        Map<String, Object> column = createColumn(entityType, col, filterField, decimalFieldMap);
        // A field with an empty property alias has sorting and filtering turned off unless the
        // column allows them on blank fields. Only in that case, or when the alias is not empty,
        // does the grid-level orderAndFilter setting apply.
        if (filterField != null && filterField.isFieldPropAliasEmpty()) {
            // 字段别名为空且列不支持空字段排序过滤时，禁用排序和过滤
            if (!col.isBlankFieldCanOrderAndFilter()) {
                column.put("filter", false);
                column.put("sort", false);
            } else {
                createOrderAndFilterColumn(column);
            }
        } else {
            createOrderAndFilterColumn(column);
        }
        return column;
    }

    private void setFieldKey(Map<String, String> fieldKeyMap, Container col, List<Map<String, Object>> childrenListMap,
                             String childKey) {
        // Walks the control tree and the built column maps in step. A nested container looks up
        // its child map by key and descends into that map's childKey list. When no map matches, it
        // descends with a null list, and leaf keys are still recorded.
        for (kd.bos.form.control.Control c : col.getItems()) {
            if (c instanceof Container) {
                List<Map<String, Object>> thisChildrenListMap = null;
                Map<String, Object> foundChild = findChild(childrenListMap, c.getKey());
                if (foundChild != null) {
                    thisChildrenListMap = (List<Map<String, Object>>) foundChild.get(childKey);
                }
                setFieldKey(fieldKeyMap, (Container) c, thisChildrenListMap, childKey);
                continue;
            }
            if (c instanceof ListColumn) {
                ListColumn column = (ListColumn) c;
                if (childrenListMap != null) {
                    Map<String, Object> foundChild = findChild(childrenListMap, column.toString());
                    if (foundChild != null) {
                        putFlexListColumnFieldKeyMap(fieldKeyMap, column, foundChild);
                    }
                }
                // Leaf columns are recorded with dots in the field key replaced by underscores.
                // Example: "entry.qty" maps to "entry_qty" as the key, with the column's string
                // form as the value.
                fieldKeyMap.put(column.getFieldKey().replace('.', '_'), column.toString());
            }
        }
    }

    /**
     * Linear search that returns the first child whose dataIndex equals the given value. It
     * returns null for a null list or when nothing matches.
     */
    private static Map<String, Object> findChild(List<Map<String, Object>> childrenListMap, String dataIndex) {
        Map<String, Object> foundChild = null;
        if (childrenListMap == null) {
            return foundChild;
        }
        for (Map<String, Object> child : childrenListMap) {
            if (dataIndex.equals(child.get("dataIndex"))) {
                foundChild = child;
                break;
            }
        }
        return foundChild;
    }

    /**
     * 创建客户端条件规则项
     *
     * @return
     */
    private List<Map<String, Object>> createClientRules() {
        List<Map<String, Object>> myClientRules = new ArrayList<>();
        ClientRuleExecuteContext clientRuleExecuteContext;
        // Each rule runs against the current model with its own precondition. The shared list
        // passed through each context is returned once all rules have run, so the result holds
        // whatever the rules add to it.
        for (BR br : this.clientRules) {
            clientRuleExecuteContext = new ClientRuleExecuteContext(getModel(),
                    ((ClientBR) br).getPreCondition(), myClientRules);
            br.execute(clientRuleExecuteContext);
        }
        return myClientRules;
    }

    /**
     * 生成行样式规则集合
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> buildRowStyleRules() {
        // Keeps only rules whose type is "rowStyleRules", copying their cond and style. With no
        // client rules the result is an empty list, which createHeaderColumns then leaves out.
        List<Map<String, Object>> myClientRules = new ArrayList<>(6);
        if ((getClientRules() != null) && !getClientRules().isEmpty()) {
            List<Map<String, Object>> rules = createClientRules();
            Map<String, Object> transRule = null;
            for (Map<String, Object> rule : rules) {
                transRule = new HashMap<String, Object>();
                if ("rowStyleRules".equals(rule.get("type"))) {
                    transRule.put("cond", rule.get("cond"));
                    transRule.put("style", rule.get("style"));
                    myClientRules.add(transRule);
                }
            }
        }
        return myClientRules;
    }
}
