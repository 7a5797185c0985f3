/*
 * Card-view container of a BillList that describes itself to the client and pushes per-field
 * rendering settings. setParent must run before bindData, since binding reads the parent's list
 * model and entity type. When clientMeta is set, bindData sends the refreshed control config,
 * rewrites the nested item metadata in place (entity key, lower-cased dataIndex, number, date,
 * time, combo and privacy editors) and hands it to the client as createCardView. Otherwise
 * metaDataFormat sends each client-side list field's properties one by one through
 * setCardFieldProp. doDesen adds privacy flags in both paths.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.IPrivacyGlobalControl;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.sdk.annotation.SdkPublic;

/**
 * 卡片视图控制
 * 
 */
@SdkPublic
public class ListCardView extends Container implements IListChild {

    /**
     * 工具栏的位置
     */
    private final static String TOOLBAR_LOCATION = "tl";

    /**
     * Key under which clientMeta and each item hold their nested child items.
     */
    private final static String ITEMS = "items";
    
    /**
     * Item key that keeps the lower-cased original field key once dataIndex has been rewritten, so
     * later passes still find the field.
     */
    private final static String ORG_DATA_INDEX = "orgDataIndex";
    private final static String EDITOR = "editor";
    
	private final String TYPE = "type";
    /**
     * Editor key holding the combo option rows that setComboEditor trims by show style.
     */
    private final String STORE = "st";
    
    
    /**
     * 是否可见
     */
    private int visible;
    /**
     * 分页栏可见
     */
    private boolean paginationHide;
    
    /**
     * 原地编辑工具栏位置（默认-1不显示）
     */
    private String toolbarLocation = "-1";
    
    /**
     * 是否显示匹配的条目达到后台设置的最大行数时的提示
     */
    private boolean showNoDataTip = true;
    
    /**
     * 工具栏位置获取
     * 
     * @return 工具栏的位置
     */
    @SimplePropertyAttribute(name = "ToolbarLocation")
    @DefaultValueAttribute("-1")
    public String getToolbarLocation() {
        return toolbarLocation;
    }

    /**
     * 工具栏位置设置
     * 
     * @param toolbarLocation 工具栏的位置
     */
    public void setToolbarLocation(String toolbarLocation) {
        this.toolbarLocation = toolbarLocation;
    }

    /**
     * 获取分页栏元素可见性
     * @return 分页栏是否可见
     */
    @SimplePropertyAttribute(name = "PaginationHide")
    public boolean isPaginationHide() {
        return paginationHide;
    }

    /**
     * 设置分页栏元素可见性
     */
    public void setPaginationHide(boolean paginationHide) {
        this.paginationHide = paginationHide;
    }
    
    /**
     * 获取可见性
     * @return 卡片视图是否可见
     */
    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    /**
     * 设置可见性
     */
    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }
    
    
    /**
     * 页面列表类型
     */
    private String pageType = "";
    
    /**
     * When non-null, bindData takes the metadata-rewriting path instead of making per-field calls.
     */
    @SimplePropertyAttribute
    public Map<String,Object>getClientMeta(){
		return clientMeta;
    	
    }
   
	public void setClientMeta(Map<String,Object>clientMeta){
		this.clientMeta=clientMeta;
	}
	
    @SimplePropertyAttribute(name = "PageType")
    public String getPageType() {
        return this.pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
    
    /**
     * 是否显示匹配的条目达到后台设置的最大行数时的提示
     * @return
     */
    @SimplePropertyAttribute(name="ShowNoDataTip")
    @DefaultValueAttribute("true")
    public boolean isShowNoDataTip() {
		return showNoDataTip;
	}

    /**
     * 是否显示匹配的条目达到后台设置的最大行数时的提示
     * @param showNoDataTip
     */
	public void setShowNoDataTip(boolean showNoDataTip) {
		this.showNoDataTip = showNoDataTip;
	}

	private Map<String, Object> clientMeta;
    
    @Override
    public void bindData(BindingContext bctx) {
        if (clientMeta != null) {
            // Queues the current createClientConfig output as an updateControlMetadata action.
            updateControlMeta();
            IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
            // Mutates the item maps inside clientMeta, so the map sent below already carries
            // entity and editor settings.
            extendMetadata((List<Map<String, Object>>) clientMeta.get(ITEMS), parent.getListModel().getProvider());
            // 列表字段如是单组织属性时，设置单组织上下文
            SingleOrgContextHelper.createCardSingleOrgContext(this, (List<Map<String, Object>>) clientMeta.get(ITEMS));
            clientViewProxy.preInvokeControlMethod(this.getKey(), "createCardView",
                new Object[] {ResIdTransUtils.replaceResource(clientMeta)});
        } else {
            // Without client metadata, each column is configured through separate client calls.
            metaDataFormat();
        }
    }
    
    private void metaDataFormat() {
        IListModel listModel = parent.getListModel();
        NumberFormatProvider numberFormatProvider = listModel.getProvider().getQueryResult().getNumberFormatProvider();
        // Primary key column key in "entity.pk" form, e.g. "sal_order.id", compared
        // case-insensitively below.
        String primaryKey = String.format("%s.%s",parent.getEntityType().getName(),
            parent.getEntityType().getPrimaryKey().getName());
        for (ListField listField : listModel.getProvider().getListFields()) {
            // Columns not shown on the client get no properties.
            if (!listField.isClient()) {
                continue;
            }
            // dataIndex is the key lower-cased with dots turned into underscores, e.g. "Entry.Qty"
            // becomes "entry_qty".
            setColumnProperty(listField.getListFieldKey(), "dataIndex", listField.getListFieldKey().toLowerCase().replace('.', '_'));
            // Sequence and primary-key columns only get the main entity name; all other columns
            // are resolved as fields.
            if (!listField.isSeq() && !primaryKey.equalsIgnoreCase(listField.getListFieldKey())) {
                formatByField(numberFormatProvider, listField);
            } else {
                setColumnProperty(listField.getListFieldKey(), "entity", parent.getEntityType().getName());
            }
        }
    }
    
    private void formatByField(NumberFormatProvider numberFormatProvider, ListField listField){
        
        // A key that resolves to no field stops binding with a field-not-exists error.
        FilterField filterField = FilterField.create((MainEntityType)this.parent.getEntityType(), listField.getListFieldKey());
        if (filterField == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, parent.getEntityType().getName(),
                String.format(
                    ResManager.loadKDString("%1$s，错误代码: %2$s",
                        "FilterColumn_1", "bos-form-core", new Object[0]),
                    listField.getListFieldKey(), "FIELDNOTEXISTS000018"));
        }
        setColumnProperty(listField.getListFieldKey(), "entity", filterField.getEntityKey());
        Map<String,Object> editor = new HashMap<>(4);
        // nt and sf come from the decimal format map, looked up by the raw list field key; without
        // an entry the editor has only its type.
        if (filterField.getFieldProp() instanceof DecimalProp) {
            editor.put(TYPE, "number");
            if (numberFormatProvider.getDecimalFieldMap().get(listField.getListFieldKey()) != null) {
                Map<String, Object> decimalFormat = numberFormatProvider.getDecimalFieldMap().get(listField.getListFieldKey());
                editor.put("nt", decimalFormat.get("nt"));
                editor.put("sf", decimalFormat.get("sf"));
            }
        } else if (filterField.getFieldProp() instanceof DateTimeProp) {
            editor.put(TYPE, "datetime");
            // A DateProp is also a DateTimeProp here, so its type is overwritten from datetime to
            // date.
            if (filterField.getFieldProp() instanceof DateProp) {
                editor.put(TYPE, "date");
            }
        } else if (filterField.getFieldProp() instanceof ComboProp) {
            editor.put(TYPE, ((ComboProp)filterField.getFieldProp()).getClientType());
        }
        doDesen(filterField, editor);
        // Fields with neither a known type nor privacy settings send no editor.
        if (!editor.isEmpty()) {
            setColumnProperty(listField.getListFieldKey(), EDITOR, editor);
        }
    }
    
    /**
     * 设置列数据
     * 
     * @param fieldKey 字段key
     * @param propertyName 属性名称
     * @param value 属性值
     */
    public void setColumnProperty(String fieldKey, String propertyName, Object value) {
        // Every property is sent as a separate setCardFieldProp client call on this control's key.
        clientViewProxy.invokeControlMethod(key, "setCardFieldProp",
            new Object[] {fieldKey, propertyName, value});
    }

    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> map = new HashMap<>();
        // Invisibility overrides the visible setting and sends 0.
        if (this.isInvisible()){
            map.put("vi", 0);
        }else {
            map.put("vi", visible);
        }
        map.put("phide", paginationHide);
        map.put("type", "cardview");
        // The default "-1" means no in-place edit toolbar, so the entry is left out in that case.
        if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
            map.put("tl", toolbarLocation);
        }
        map.put("pt", this.getPageType());
        // The tip flag is sent only when it is turned off.
        if(!this.showNoDataTip){
            map.put("shownodatatip", this.showNoDataTip);
        }
        return map;
    }

    private void updateControlMeta() {
        List<Object> list = new ArrayList<>();
        list.add(this.getKey());
        list.add(createClientConfig());
        clientViewProxy.addAction("updateControlMetadata",list);
    }

    @Override
    public void setParent(BillList parent) {
        this.parent = parent;
    }

    private BillList parent;
    
    /**
     * Walks the item tree depth-first, including items without a key, and rewrites each keyed
     * item. Sequence columns get the main entity name, other columns go through extendByField, and
     * dataIndex and orgDataIndex are then set from the key. Because the key comes from
     * orgDataIndex when present, a second pass still sees the field key rather than the underscore
     * form; for example, "Entry.Qty" is stored as dataIndex "entry_qty" and orgDataIndex
     * "entry.qty".
     */
    private void extendMetadata(List<Map<String, Object>> items, IListDataProvider provider) {
        if (items == null) {
            return;
        }
        NumberFormatProvider numberFormatProvider = provider.getQueryResult().getNumberFormatProvider();
        for (Map<String, Object> item : items) {
            String key;
            if (item.get(ORG_DATA_INDEX) != null) {
                key = (String)item.get(ORG_DATA_INDEX);
            } else {
                key = (String)item.get("dataIndex");
            }
            if (StringUtils.isNotEmpty(key)) {
                boolean isSeq = false;
                for (ListField listField : provider.getListFields()) {
                    // Sequence detection compares keys case-insensitively, so a lower-cased
                    // orgDataIndex still matches.
                    if (key.equalsIgnoreCase(listField.getListFieldKey()) && listField.isSeq()) {
                        isSeq = true;
                        break;
                    }
                }
                if (isSeq) {
                    item.put("entity", parent.getEntityType().getName());
                } else {
                    extendByField(numberFormatProvider, item,key);
                }
                item.put("dataIndex", key.toLowerCase().replace('.', '_'));
                item.put(ORG_DATA_INDEX, key.toLowerCase());
            }
            // Recurses into nested items; a null list ends the recursion at the top of the method.
            extendMetadata((List<Map<String,Object>>) item.get(ITEMS),provider);
        }
    }
    
    /**
     * 根据实体字段获取列表字段渲染数据
     * @param numberFormatProvider 列表精度数据提供程序
     * @param item 列元数据
     * @param key 字段key
     */
    private void extendByField(NumberFormatProvider numberFormatProvider, Map<String, Object> item, String key){
        FilterField filterField = FilterField.create((MainEntityType)this.parent.getEntityType(), key);
        if (filterField == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, parent.getEntityType().getName(),
                String.format(
                    ResManager.loadKDString("%1$s，错误代码: %2$s",
                        "FilterColumn_1", "bos-form-core", new Object[0]),
                    key, "FIELDNOTEXISTS000019"));
        }
        item.put("entity", filterField.getEntityKey());
        Map<String,Object> fieldEditor = new HashMap<>(4);
        // Decimal format settings need both a provider and an entry for this key; the number type
        // itself is set for any DecimalProp.
        if (numberFormatProvider != null && numberFormatProvider.getDecimalFieldMap().get(key) != null) {
            Map<String, Object> decimalFormat = numberFormatProvider.getDecimalFieldMap().get(key);
            fieldEditor.put("nt", decimalFormat.get("nt"));
            fieldEditor.put("sf", decimalFormat.get("sf"));
            // 显示标题时字段样式为0，否则为1；未设置时按显示标题处理
            fieldEditor.put("fieldstyle", item.get("sti") == null || Boolean.parseBoolean(item.get("sti").toString()) ? 0 : 1);
        }
        // The item's editor, if any; setComboEditor writes into that same map, and the field
        // settings below are merged over it.
        Map<String, Object> editor = (Map<String, Object>)item.get(EDITOR);
        if (filterField.getFieldProp() instanceof DecimalProp) {
            fieldEditor.put(TYPE, "number");
        }else if (filterField.getFieldProp() instanceof DateTimeProp) {
            fieldEditor.put(TYPE, "datetime");
            if (filterField.getFieldProp() instanceof DateProp) {
                fieldEditor.put(TYPE, "date");
            }
        }else if (filterField.getFieldProp() instanceof ComboProp) {
            // Combo settings are written straight into the item rather than into fieldEditor.
            setComboEditor(item, (ComboProp)filterField.getFieldProp(), key, filterField.getLatestParent());
            editor = (Map<String, Object>) item.get(EDITOR);
        } else if (filterField.getFieldProp() instanceof TimeProp) {
            fieldEditor.put(TYPE, "time");
        }
        
        doDesen(filterField, fieldEditor);
        
        // Existing editor entries are kept, but keys also present in fieldEditor are overwritten.
        if (editor != null) {
            editor.putAll(fieldEditor);
        } else {
            editor = fieldEditor;
        }
        item.put(EDITOR, editor);
    }
    
    /**
     * Adds a privacy entry only when the field is desensitized for list display. canshowdetail is
     * true only for the CLICKVIEW strategy, and caneyeswitch mirrors the global privacy control.
     * Fields that are not desensitized leave the editor unchanged, which lets formatByField skip
     * an empty editor.
     */
    private void doDesen(FilterField filterField, Map<String,Object> fieldEditor) {
        String operateType = "LIST";
        IDataEntityProperty thisFieldProp = PrivacyCenterTools.isDesensitized(filterField, operateType);
        if (thisFieldProp != null) {
            String strategy = PrivacyCenterUtils.getDesensitizeStrategy(thisFieldProp, operateType, null);
            boolean canShowDetail = false;
            if ("CLICKVIEW".equals(strategy)) {
                canShowDetail = true;
            }
            Map<String,Object> map = new HashMap<>(3);
            map.put("isprivacy", true);
            map.put("canshowdetail", canShowDetail);
            IPrivacyGlobalControl globalControl = PrivacyCenterUtils.getService().getGlobalControl();
            map.put("caneyeswitch", globalControl.isEyeSwitch());
            fieldEditor.put("privacy", map);
        } 
    }
    
    /**
     * 给下拉列添加Editor编辑器，用于原地编辑
     * @param column 列ViewModel数据
     * @param combo 下拉属性
     * @param listFieldKey 列表字段key
     * @param srcFieldProp 
     */
    private void setComboEditor(Map<String, Object> column, ComboProp combo, String listFieldKey, IDataEntityProperty srcFieldProp) {
        Map<String,Object> editor = (Map<String, Object>) column.get(EDITOR);
        String dataIndex = (String) column.get("dataIndex");
        // A missing showStyle counts as 0 and a missing sti as showing the title; the dataIndex
        // read here is the item's value before extendMetadata rewrites it.
        int showStyle = column.get("showStyle") == null ? 0 : (int) column.get("showStyle");
        boolean isShowTitle = true;
        if (column.get("sti") != null) {
            isShowTitle = Boolean.parseBoolean(column.get("sti").toString());
        }
        Map<String,Object> comboEditor = createComboEditor(combo, dataIndex, showStyle, isShowTitle, editor, srcFieldProp);
        // The returned map replaces the item's editor; it is the same map when one already
        // existed.
        column.put(EDITOR, comboEditor);
    }
    
    /**
     * create a store for combo column editor.
     * @param combo
     * @param dataIndex
     * @param showStyle
     * @param isShowTitle
     * @param editor
     * @param srcFieldProp 
     * @return
     */
    private Map<String,Object> createComboEditor(ComboProp combo, String dataIndex, int showStyle, boolean isShowTitle, Map<String,Object> editor, IDataEntityProperty srcFieldProp){
        Map<String,Object> toCreateEditor = null;
        // fieldstyle is 0 when the title is shown and 1 otherwise.
        int fieldStyle = isShowTitle ? 0 : 1;
        if (editor == null) {
            toCreateEditor = new HashMap<>();
        } else {
            toCreateEditor = editor;
        }
        ViewCommonUtil.setComboListColumnEditor(showStyle, combo, toCreateEditor, srcFieldProp);
        // Runs after the list-column editor setup because it iterates the editor's "st" rows and
        // needs them present.
        setComboEditor(showStyle, fieldStyle, dataIndex, toCreateEditor);
        return toCreateEditor;
    }
    
    //set combo filter for combo column hidden.
    private void setComboEditor(int showStyle, int fieldStyle, String key, Map<String, Object> editor){
        // The suffix after the last '_', e.g. "entry_status" gives "status"; without '_' the whole
        // key is used.
        String s = key.substring(key.lastIndexOf('_')+1);
        editor.put("s", s);
        editor.put("fieldstyle", fieldStyle);
        editor.put("showStyle", showStyle);
        List<List<Object>> comboItems = (List<List<Object>>) editor.get(STORE);
        // Each store row is a list in which style 0 clears index 2 and style 1 clears index 1.
        // Other styles leave rows untouched, and the rows must be mutable.
        switch (showStyle) {
            case 0:
                // 只显示标题
                for (List<Object> comboItem : comboItems) {
                    comboItem.set(2, null);
                }
                break;
            case 1:
                // 只显示编号
                for (List<Object> comboItem : comboItems) {
                    comboItem.set(1, null);
                }
                break;
        }
    }

}
