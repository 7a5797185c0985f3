/*
 * Base for a list column that holds other list columns as child controls. It stores display
 * settings (caption, width, colours, font size, alignment, visibility, fixed state) and turns them
 * into a client column map in createColumn. createColumns walks the child controls, gives each the
 * parent, view key, view and a copy of this column's context, then collects their maps and adds
 * combo or decimal editor settings from the field property. Many sort, order, hyperlink and filter
 * accessors here return null or false and their setters store nothing, so subclasses supply those.
 * setContext must be called before createColumns, because every child's context is copied from it.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractListContainerColumn extends Container implements IListColumn {

    private static final String DEFAULT = "default";
    private static final String EDITOR = "editor";
    private static final String TEXT_ALIGN = "textAlign";
    private static final String CONSTANT_VISIBLE = "visible";
    private static final String LIST_FIELD_KEY = "listFieldKey";
    private static final String FIXED = "fixed";
    private static final String IS_HEADER_FIELD= "isHeaderField";
    /**
     * CSS样式类名称
     */
    private static final String CLASS = "class";

    /**
     * 表头文本
     */
    private static final String CONSTANT_CAPTION = "caption";

    /**
     * 实体标题
     */
    private static final String ENTITY_CAPTION = "entityCaption";

    /**
     * Starts true, so a column counts as a header field until setHeaderField(false) is called.
     */
    private boolean is_HeaderField = true;

    private Container parent;

    private int seq;

    /**
     * Matches the declared default of 11 on getVisible; createColumn sends getUserVisible instead
     * unless the column is invisible.
     */
    private int visible = 11;

    private boolean is_Fixed;

    private String parentViewKey;

    private LocaleString caption;

    private LocaleString width;

    private String foreColor;

    private String backColor;

    /**
     * createColumn writes the editor "fs" key only when the size differs from 12, so the default
     * size never reaches the client map.
     */
    private int fontSize = 12;

    /**
     * Left as "default", this value keeps "text-align" out of the column map built by
     * createColumn.
     */
    private String textAlign = DEFAULT;

    private String entityName;

    private LocaleString entityCaption;

    private Map<String, Object> userConfigColumnSettings;

    /**
     * Not read by createColumns, which takes black fields from the ListColumnContext instead.
     */
    private List<String> blackFields = new ArrayList<>();

    /**
     * Must be set before createColumns, which calls getContext() for each child and would fail on
     * null.
     */
    private ListColumnContext listColumnContext;

    private String tableHeaderCellBackColor;

    /**
     * 格式信息
     */
    private FormatObject formatObject;

    /**
     * Package-private; createColumns uses it to pass this column's format object on to
     * DateListColumn children.
     */
    void setFormatObject (FormatObject formatObject) {
        this.formatObject = formatObject;
    }

    @Override
    public void setContext(ListColumnContext listColumnContext) {
        this.listColumnContext = listColumnContext;
    }

    @Override
    public ListColumnContext getContext() {
        return listColumnContext;
    }

    /**
     * 表格表头背景色
     *
     * @return tableHeaderCellBackColor
     */
    @SimplePropertyAttribute(name = "TableHeaderCellBackColor")
    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
        this.tableHeaderCellBackColor = tableHeaderCellBackColor;
    }

    @Override
    public Container getParent() {
        return this.parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

    @Override
    public String getParentViewKey() {
        return this.parentViewKey;
    }

    @Override
    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    /**
     * The sort, order, sequence, class-name and field-name accessors below return null and their
     * setters keep nothing; subclasses override them.
     */
    public SortType getSortType() {
        return null;
    }

    public String getOrder() {
        return null;
    }

    public void setOrder(String order) {

    }

    @Override
    public SeqColumnType getSeqColType() {
        return null;
    }

    public String getSeqColumnType() {
        return null;
    }

    public void setSeqColumnType(String seqColumnType) {

    }

    public String getClassName() {
        return null;
    }

    public void setClassName(String className) {

    }

    public String getFieldName() {
        return null;
    }

    public void setFieldName(String fieldName) {

    }

    @SimplePropertyAttribute(name = "Fixed")
    public boolean isFixed() {
        return is_Fixed;
    }

    public void setFixed(boolean isFixed) {
        this.is_Fixed = isFixed;
    }

    @Override
    @SimplePropertyAttribute
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * 获取文本对齐方式。
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute(value = DEFAULT)
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public boolean isHyperlink() {
        return false;
    }

    public void setHyperlink(boolean isHyperlink) {

    }


    @Override
    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /**
     * 获取列宽
     */
    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return width;
    }

    @Override
    public void setWidth(LocaleString width) {
        this.width = width;
    }

    /**
     * 返回文本颜色
     */
    @SimplePropertyAttribute
    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    /**
     * 背景颜色
     */
    @SimplePropertyAttribute
    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    @SimplePropertyAttribute
    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }


    @Override
    public String getListFieldKey() {
        // Always the control key; the setter below keeps nothing, so the list field key cannot be
        // changed here.
        return key;
    }

    @Override
    public void setListFieldKey(String listFieldKey) {

    }

    /**
     * 获取列可见状态。
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute(value = "11")
    public int getVisible() {
        return this.visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    @SdkInternal
    protected String getBizType() {
        return "text";
    }

    public int getColType() {
        return 1;
    }

    /**
     * Field-level map; createColumns fills the map passed in as an argument, not this one.
     */
    Map<String, Map<String, Object>> decimalFieldMap = new HashMap<>();

    public Map<String, Map<String, Object>> getDecimalFieldMap() {
        return decimalFieldMap;
    }

    public void setDecimalFieldMap(Map<String, Map<String, Object>> decimalFieldMap) {
        this.decimalFieldMap = decimalFieldMap;
    }

    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> map = super.createClientConfig();
        // Adds the entity name to the base client config; a null entity name is stored as null.
        map.put("entity", this.getEntityName());
        return map;
    }

    /**
     * Builds the client description of this one column; child columns are handled by
     * createColumns, not here.
     */
    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = new HashMap<>();
        column.put("entity", this.getEntityName());
        // Falls back to the control key when the list field key is blank; dots become underscores,
        // so "org.name" gives "org_name".
        column.put("dataIndex", StringUtils.isNotBlank(this.getListFieldKey()) ? this.getListFieldKey().replace('.', '_') : this.getKey());
        column.put("coltype", this.getColType());
        column.put("header", this.getCaption());
        // An invisible column is always sent with vi 0, whatever the user's saved visibility.
        if (isInvisible()) {
            column.put("vi", 0);
        } else {
            column.put("vi", this.getUserVisible());
        }
        column.put("w", this.getWidth());
        if (!DEFAULT.equals(this.getTextAlign())) {
            column.put("text-align", this.getTextAlign());
        }
        // isFixed is written only when true, so an unfixed column has no such key.
        if (getUserFixed()) {
            column.put("isFixed", getUserFixed());
        }
        if (StringUtils.isNotBlank(this.getTableHeaderCellBackColor())) {
            column.put("thcb", this.getTableHeaderCellBackColor());
        }
        // Colour and font entries are added only when set or non-default, keeping the editor map
        // small; its type comes from getBizType, "text" here.
        Map<String, Object> editor = new HashMap<String, Object>();
        editor.put("type", this.getBizType());
        if (StringUtils.isNotBlank(this.getForeColor())) {
            editor.put("fc", this.getForeColor());
        }
        if (StringUtils.isNotBlank(this.getBackColor())) {
            editor.put("bc", this.getBackColor());
        }
        if (this.getFontSize() != 12) {
            editor.put("fs", this.getFontSize());
        }
        // The editor map is stored by reference, so createColumns can change it later through
        // column.get("editor").
        column.put("editor", editor);
        return column;
    }

    /**
     * 创建列
     */
    @SdkInternal
    protected List<Object> createColumns(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap) {
        // Each child control is cast to IListColumn, so a child that does not implement it raises
        // ClassCastException.
        List<Object> cols = new ArrayList<Object>(10);
        for (Control item : this.getItems()) {
            IListColumn col = (IListColumn) item;
            col.setParent(this.getParent());
            // Each child gets its own ListColumnContext copying the unreadable fields, black
            // fields and single-org flag, not a shared instance.
            col.setContext(new ListColumnContext(this.getContext().getCanNotReadFields(),
                    this.getContext().getBlackFields(), this.getContext().isSingleOrgMode()));
            col.setParentViewKey(this.getParentViewKey());
            ((Control)col).setView(this.getView());
            if ((item instanceof DateListColumn)) {
                ((DateListColumn)item).setFormatObject(formatObject);
            }
            Map<String, Object> column = col.createColumn(entityType);
            // Looks up the child's list field key on the entity; when it finds no field, the
            // column map is added without combo or decimal settings.
            FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
            // 根据字段属性类型设置编辑器
            if (filterField != null) {
                Map<String, Object> editor = (Map<String, Object>) column.get("editor");
                // A combo property lets ViewCommonUtil fill the existing editor map from the
                // property and its latest parent.
                if (filterField.getFieldProp() instanceof ComboProp) {
                    // 设置下拉列表IListColumn的editor属性值
                    ViewCommonUtil.setComboListColumnEditor(col, (ComboProp) filterField.getFieldProp(), editor,
                            filterField.getLatestParent());
                }
                // A decimal property sets precision and rounding on the column, then records a
                // decimal editor in the decimalFieldMap argument.
                if (filterField.getFieldProp() instanceof DecimalProp) {
                    // 设置小数的精度和舍入方式
                    ViewCommonUtil.setDecimalColumnEditor(col, filterField.getFieldProp(), column);
                    // 用于在客户端动态创建小数编辑字段
                    ViewCommonUtil.createDecimalEditor(column, (Map<String, Object>) column.get("editor"), decimalFieldMap);
                }
            }
            cols.add(column);
        }
        return cols;
    }

    @Override
    public void setEntityName(String name) {
        this.entityName = name;
    }

    @Override
    public void setEntityCaption(LocaleString entityCaption) {
        this.entityCaption = entityCaption;
    }

    public LocaleString getEntityCaption() {
        return this.entityCaption;
    }

    @Override
    public void setHeaderField(boolean isHeaderField) {
        this.is_HeaderField = isHeaderField;
    }

    @Override
    public boolean isHeaderField() {
        return is_HeaderField;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    /**
     * 列表设置时获取保存的用户配置的列数据
     */
    public Map<String, Object> getUserConfigColumnSettings() {
        return userConfigColumnSettings;
    }

    @Override
    public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
        this.userConfigColumnSettings = userConfigColumnSettings;
    }

    /**
     * Returns the live list, so changes by callers alter this column's stored list.
     */
    public List<String> getBlackFields() {
        return blackFields;
    }

    @Override
    public void setBlackFields(List<String> blackFields) {
        this.blackFields = blackFields;
    }

    /**
     * The column order and filter flags are always false here and their setters keep nothing;
     * subclasses such as ApproverListColumn override them.
     */
    public boolean isColumnOrderAndFilter() {
        return false;
    }

    public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {

    }

    public boolean isColumnOrder() {
        return false;
    }

    public void setColumnOrder(boolean columnOrder) {

    }

    public boolean isColumnFilter() {
        return false;
    }

    public void setColumnFilter(boolean columnFilter) {

    }
}
