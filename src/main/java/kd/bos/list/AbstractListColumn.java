/*
 * Base of the list columns that show one value per row: it keeps the display settings and the
 * wiring its grid gives it, and builds the common part of the client column map. ListColumn,
 * DynamicTextListColumn, ApproverListColumn and TemplateTextListColumn extend it.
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
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

/**
 * Base of the list columns that show one value per row. It keeps the display settings (caption,
 * width, text colour, alignment, visibility bits, fixed state) and the wiring its grid
 * gives it (parent, view key, field rules), and builds the common part of the client column map:
 * entity, dataIndex, coltype, header, vi, w, text-align, isFixed and an editor whose type is the
 * column's client value type.
 */
@SdkPublic
public abstract class AbstractListColumn extends Control implements IListColumn {

    private static final String DEFAULT = "default";

    private LocaleString caption;
    private LocaleString width;
    private int visible = 11;
    private boolean fixed;
    private String textAlign = DEFAULT;
    private String foreColor;
    private int seq;
    private String entityName;
    private LocaleString entityCaption;
    private boolean headerField = true;
    private transient Container parent;
    private String parentViewKey;
    private transient ListColumnContext context;
    private List<String> blackFields = new ArrayList<>();
    private Map<String, Object> userConfigColumnSettings;

    @Override
    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return width;
    }

    @Override
    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("11")
    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    @Override
    @SimplePropertyAttribute(name = "Fixed")
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute(DEFAULT)
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    @SimplePropertyAttribute
    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public LocaleString getEntityCaption() {
        return entityCaption;
    }

    @Override
    public void setEntityCaption(LocaleString entityCaption) {
        this.entityCaption = entityCaption;
    }

    /**
     * True until addFieldSet finds the column's field on an entry.
     */
    @Override
    public boolean isHeaderField() {
        return headerField;
    }

    @Override
    public void setHeaderField(boolean headerField) {
        this.headerField = headerField;
    }

    @Override
    public Container getParent() {
        return parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

    @Override
    public String getParentViewKey() {
        return parentViewKey;
    }

    @Override
    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    @Override
    public ListColumnContext getContext() {
        return context;
    }

    @Override
    public void setContext(ListColumnContext context) {
        this.context = context;
    }

    @Override
    public void setBlackFields(List<String> blackFields) {
        this.blackFields = blackFields;
    }

    @Override
    public Map<String, Object> getUserConfigColumnSettings() {
        return userConfigColumnSettings;
    }

    @Override
    public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
        this.userConfigColumnSettings = userConfigColumnSettings;
    }

    /**
     * The control key; columns bound to a field override it with their field key, and the setter
     * keeps nothing here.
     */
    @Override
    public String getListFieldKey() {
        return key;
    }

    @Override
    public void setListFieldKey(String listFieldKey) {
    }

    /**
     * Key the column's field is registered under in the field set.
     */
    protected String getFieldKey() {
        return getListFieldKey();
    }

    @Override
    public SeqColumnType getSeqColType() {
        return SeqColumnType.NotSeq;
    }

    /**
     * Kind of column for the client: 1 a plain value, 2 a number, 3 a date.
     */
    public int getColType() {
        return 1;
    }

    /**
     * Client value type of the column's cells.
     */
    protected String getBizType() {
        return "text";
    }

    /**
     * Editor type the client shows the cells with; the value type unless a subclass knows better.
     */
    String getOrgBizType() {
        return getBizType();
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = new HashMap<>(16);
        column.put("entity", getEntityName());
        String listFieldKey = getListFieldKey();
        column.put("dataIndex", StringUtils.isNotBlank(listFieldKey) ? listFieldKey.replace('.', '_') : getKey());
        column.put("coltype", getColType());
        column.put("header", getCaption());
        column.put("vi", isInvisible() ? 0 : getUserVisible());
        column.put("w", getWidth());
        if (!DEFAULT.equals(getTextAlign())) {
            column.put("text-align", getTextAlign());
        }
        if (getUserFixed()) {
            column.put("isFixed", true);
        }
        HashMap<String, Object> editor = new HashMap<>();
        editor.put("type", getOrgBizType());
        if (StringUtils.isNotBlank(getForeColor())) {
            editor.put("fc", getForeColor());
        }
        column.put("editor", editor);
        return column;
    }

    /**
     * A black-listed field's column is left out whatever its visibility bits say.
     */
    @Override
    public boolean isListColumnHidden(EntityType entityType, boolean isListShowParameter, boolean isLookUp) {
        return isBlackField() || IListColumn.super.isListColumnHidden(entityType, isListShowParameter, isLookUp);
    }

    /**
     * Whether the visibility bits include a normal list, a lookup list or a non-list view.
     */
    protected boolean getListColumnVisible(boolean isListShowParameter, boolean isLookUp, int visibleValue) {
        return ViewCommonUtil.getListColumnVisible(isListShowParameter, isLookUp, visibleValue);
    }

    @Override
    public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        Map<String, Object> map = IListColumn.super.getListColumnConfigMap(entityType);
        hideBackFields(entityType, map);
        return map;
    }

    /**
     * Shows a black-listed field's column as hidden on the column-settings page.
     */
    protected void hideBackFields(MainEntityType entityType, Map<String, Object> listColumnConfigMap) {
        if (isBlackField()) {
            listColumnConfigMap.put("visible", 0);
        }
    }

    /**
     * Sort descriptors the column adds to the list's sort settings; none here.
     */
    public List<Map<String, Object>> getSortSetting(MainEntityType entityType) {
        return new ArrayList<>(0);
    }

    private boolean isBlackField() {
        String fieldKey = getListFieldKey();
        if (StringUtils.isBlank(fieldKey)) {
            return false;
        }
        String rootKey = fieldKey.split("\\.")[0];
        List<String> contextBlackFields = context == null ? null : context.getBlackFields();
        return (blackFields != null && (blackFields.contains(fieldKey) || blackFields.contains(rootKey)))
                || (contextBlackFields != null
                        && (contextBlackFields.contains(fieldKey) || contextBlackFields.contains(rootKey)));
    }
}
