/*
 * The design-time list column bound to one field: it builds the runtime ListColumn with its
 * display, sort, filter, hyperlink and sequence settings copied on, and its subclasses pick the
 * column class and copy their own settings.
 */
package kd.bos.metadata.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.Tips;
import kd.bos.list.ListColumn;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

/**
 * Design-time list column bound to one field (its list field id). It builds the runtime
 * ListColumn, copying caption, width, visibility, colours and the sort, filter, hyperlink and
 * sequence settings; the subclasses pick the column class and copy their own settings.
 */
@SdkPublic
public class ListColumnAp extends ControlAp<ListColumn> {

    private static final long serialVersionUID = 1L;

    private String listFieldId;
    private boolean hyperlink;
    private boolean columnOrder = true;
    private boolean columnFilter = true;
    private String seqColumnType;
    private String order;
    private boolean showTitle = true;
    private boolean autoTextWrap;
    private Tips ctlTips;
    /**
     * Set by an enclosing merge column: "1" switches the column's own sort and filter off.
     */
    private String columnOrderAndFilter;

    @SimplePropertyAttribute(name = "ListFieldId")
    public String getListFieldId() {
        return listFieldId;
    }

    public void setListFieldId(String listFieldId) {
        this.listFieldId = listFieldId;
    }

    @SimplePropertyAttribute(name = "Hyperlink")
    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    @SimplePropertyAttribute(name = "ColumnOrder")
    @DefaultValueAttribute("true")
    public boolean isColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(boolean columnOrder) {
        this.columnOrder = columnOrder;
    }

    @SimplePropertyAttribute(name = "ColumnFilter")
    @DefaultValueAttribute("true")
    public boolean isColumnFilter() {
        return columnFilter;
    }

    public void setColumnFilter(boolean columnFilter) {
        this.columnFilter = columnFilter;
    }

    @SimplePropertyAttribute(name = "SeqColumnType")
    public String getSeqColumnType() {
        return seqColumnType;
    }

    public void setSeqColumnType(String seqColumnType) {
        this.seqColumnType = seqColumnType;
    }

    @SimplePropertyAttribute(name = "Order")
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @SimplePropertyAttribute(name = "ShowTitle")
    @DefaultValueAttribute("true")
    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @SimplePropertyAttribute(name = "AutoTextWrap")
    public boolean isAutoTextWrap() {
        return autoTextWrap;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }

    @ComplexPropertyAttribute
    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    public void setColumnOrderAndFilter(String columnOrderAndFilter) {
        this.columnOrderAndFilter = columnOrderAndFilter;
    }

    @Override
    protected ListColumn createRuntimeControl() {
        return new ListColumn();
    }

    @Override
    protected void setRuntimeSimpleProperties(ListColumn ctl) {
        super.setRuntimeSimpleProperties(ctl);
        ctl.setListFieldKey(listFieldId);
        ctl.setCaption(getName());
        ctl.setWidth(getWidth());
        ctl.setVisible(getVisibleValue());
        ctl.setTextAlign(getTextAlign());
        ctl.setForeColor(getForeColor());
        ctl.setHyperlink(hyperlink);
        ctl.setSeqColumnType(seqColumnType);
        ctl.setOrder(order);
        ctl.setCtlTips(ctlTips);
        ctl.setAutoTextWrap(autoTextWrap);
        boolean orderAndFilterOff = "1".equals(columnOrderAndFilter);
        ctl.setColumnOrder(columnOrder && !orderAndFilterOff);
        ctl.setColumnFilter(columnFilter && !orderAndFilterOff);
    }

    /**
     * Client map of the column: its field as dataIndex, its caption and its editor.
     */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("dataIndex", listFieldId);
        ctl.put("header", getName());
        ctl.put("editor", createEditor());
        return ctl;
    }

    /**
     * Client editor of the column's cells; plain text here.
     */
    protected Map<String, Object> createEditor() {
        Map<String, Object> editor = new HashMap<>();
        editor.put("type", "text");
        return editor;
    }

    /**
     * Reads the column's design properties from a property map keyed by property name.
     */
    public void setProperties(Map<String, Object> props) {
        if (props.get("ListFieldId") != null) {
            setListFieldId(props.get("ListFieldId").toString());
        }
        if (props.get("Hyperlink") != null) {
            setHyperlink(Boolean.parseBoolean(props.get("Hyperlink").toString()));
        }
        if (props.get("ColumnOrder") != null) {
            setColumnOrder(Boolean.parseBoolean(props.get("ColumnOrder").toString()));
        }
        if (props.get("ColumnFilter") != null) {
            setColumnFilter(Boolean.parseBoolean(props.get("ColumnFilter").toString()));
        }
        if (props.get("SeqColumnType") != null) {
            setSeqColumnType(props.get("SeqColumnType").toString());
        }
        if (props.get("Order") != null) {
            setOrder(props.get("Order").toString());
        }
        if (props.get("ShowTitle") != null) {
            setShowTitle(Boolean.parseBoolean(props.get("ShowTitle").toString()));
        }
    }
}
