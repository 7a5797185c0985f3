// Stand-in for the platform's report column: a field of the report rows, its client column map and cell formatting.
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IBasedataField;

public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;
    private String fieldType = "text";
    private boolean hide;
    private LocaleString width;
    private ColumnStyle style;
    private String dateIndex;
    private String entityId;
    private String refBasedataProp;
    private String displayProp;
    private List<ValueMapItem> comboItems;
    private boolean desensitized;
    private transient FormatObject userFormat;
    private transient DynamicProperty fieldProperty;

    public static NumberFormatProvider initNumberFormatProvider(DynamicObjectCollection rows, List<ReportColumn> cols) {
        return new NumberFormatProvider();
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> col = new HashMap<>();
        col.put("dataIndex", fieldKey.replace(".", "_"));
        col.put("header", getCaption());
        col.put("visible", !hide);
        if (width != null) {
            col.put("width", width);
        }
        String textAlign = style == null ? null : style.getTextAlign();
        col.put("text-align", StringUtils.isBlank(textAlign) ? "default" : textAlign);
        if (getCtlTips() != null) {
            col.put("tips", getCtlTips());
        }
        Map<String, Object> editor = new HashMap<>();
        editor.put("type", fieldType);
        col.put("editor", editor);
        return col;
    }

    /**
     * The display value of this column in a report row: references show their display property,
     * combo values their item name, numbers their scale and dates the date pattern.
     */
    public Object getValue(DynamicObject row, NumberFormatProvider provider) {
        Object value;
        if (StringUtils.isNotBlank(refBasedataProp) && row.get(refBasedataProp) instanceof DynamicObject) {
            value = ((DynamicObject) row.get(refBasedataProp)).get(displayProp);
        } else {
            value = row.get(fieldKey);
        }
        if (value instanceof DynamicObject) {
            String prop = fieldProperty instanceof IBasedataField ? ((IBasedataField) fieldProperty).getDisplayProp() : "name";
            value = ((DynamicObject) value).get(prop);
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            String pattern = "date".equals(fieldType) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            return new SimpleDateFormat(pattern).format((Date) value);
        }
        if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            BigDecimal number = new BigDecimal(value.toString());
            if (number.signum() == 0 && userFormat != null && userFormat.getNumberFormat() != null
                    && !userFormat.getNumberFormat().isShowZero()) {
                return "";
            }
            return formatNumber(number);
        }
        if (value != null && "combofield".equals(fieldType)) {
            String name = getComboName(value.toString());
            return name == null ? value : name;
        }
        return value;
    }

    protected String formatNumber(BigDecimal number) {
        return number.toPlainString();
    }

    private String getComboName(String value) {
        List<ValueMapItem> items = comboItems;
        if (items == null && fieldProperty instanceof ComboProp) {
            items = ((ComboProp) fieldProperty).getComboItems();
        }
        if (items != null) {
            for (ValueMapItem item : items) {
                if (value.equals(item.getValue())) {
                    return item.getName() == null ? null : item.getName().getLocaleValue();
                }
            }
        }
        return null;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isPicture() {
        return "picture".equals(fieldType);
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public ColumnStyle getStyle() {
        return style;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }

    /**
     * Name of the query field the column reads; blank means the field key itself.
     */
    public String getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(String dateIndex) {
        this.dateIndex = dateIndex;
    }

    /**
     * Base-data entity of a basedata or user column.
     */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getRefBasedataProp() {
        return refBasedataProp;
    }

    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    public boolean isDesensitized() {
        return desensitized;
    }

    public void setDesensitized(boolean desensitized) {
        this.desensitized = desensitized;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    public DynamicProperty getFieldProperty() {
        return fieldProperty;
    }

    public void setFieldProperty(DynamicProperty fieldProperty) {
        this.fieldProperty = fieldProperty;
    }
}
