// Stand-in for the platform's design-time control: id, key, name, parent and layout settings, and the
// template that builds the runtime control (create, then copy the simple properties) and the client map.
package kd.bos.metadata.form;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class ControlAp<T extends Control> implements Serializable {
    private static final List<String> VISIBLE_STATES = Arrays.asList("default", "lookup", "init", "new", "edit",
            "view", "submit", "audit");

    protected transient FormMetadata formMetadata;
    protected String visible;
    private String id;
    private String key;
    private String parentId;
    private LocaleString name;
    private LocaleString width;
    private String foreColor;
    private String textAlign = "default";
    private String tableHeaderCellBackColor;

    public String getId() {
        return id == null ? key : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
        this.tableHeaderCellBackColor = tableHeaderCellBackColor;
    }

    public FormMetadata getFormMetadata() {
        return formMetadata;
    }

    public void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    // One bit per page state named in the visible list, in the order of the full default list:
    // "default,lookup" gives 3; no list means visible in every state.
    protected int getVisibleValue() {
        if (visible == null) {
            return (1 << VISIBLE_STATES.size()) - 1;
        }
        int value = 0;
        for (String state : visible.split(",")) {
            int bit = VISIBLE_STATES.indexOf(state.trim().toLowerCase());
            if (bit >= 0) {
                value |= 1 << bit;
            }
        }
        return value;
    }

    public T buildRuntimeControl() {
        T ctl = createRuntimeControl();
        if (ctl != null) {
            setRuntimeSimpleProperties(ctl);
        }
        return ctl;
    }

    /**
     * In this stub, no runtime control is made here, so buildRuntimeControl gives null unless a
     * subclass overrides this.
     */
    protected T createRuntimeControl() {
        return null;
    }

    /**
     * In this stub, only the key is copied, so the name, width, colours, alignment and visibility
     * never reach the runtime control.
     */
    protected void setRuntimeSimpleProperties(T ctl) {
        ctl.setKey(getKey());
    }

    /**
     * In this stub, the client map holds only the id, and no other setting of the control is
     * written.
     */
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = new LinkedHashMap<>();
        ctl.put("id", getKey());
        return ctl;
    }
}
