/*
 * Describes a numeric list column that holds display settings as metadata properties and pushes
 * them out in two ways. The settings cover summary mode, mask, format string, zero handling,
 * decimal show type, and percent and progress-bar options. createColumn copies only the
 * non-default values into the client column map under short keys. addFieldSet merges the settings
 * into the ListField registered for this column, and for mask and format a value already on the
 * field wins. For a DecimalProp source it also adds the named control field, and for a quantity
 * field controlled by a unit it adds that unit's material field when material precision applies.
 */
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 数值类型列
 */
@SdkPublic
public class DecimalListColumn extends ListColumn {
    /**
     * Summary mode, where 0 means no summary; a nonzero value is sent as "sum" and may be copied
     * to the field's summary.
     */
    private int summary;
    private String mask;
    private String displayFormatString;
    private boolean noDisplayScaleZero;
    //移动端强制不显示小数位
    private boolean mobNoDisplayScaleZero = Boolean.FALSE;
    private boolean zeroShow;
    /**
     * A value of 0 is treated as the default and is never sent to the client.
     */
    private int decimalShowType;
    private boolean isShowPercent;
    private int progressBarDecimalPlaces;
    /**
     * Sent as "pbc" only when the list is non-null and non-empty.
     */
    private List<Map<String,Object>> progressBarColor;

    @SimplePropertyAttribute(name = "DecimalShowType")
    public int getDecimalShowType() {
        return decimalShowType;
    }

    public void setDecimalShowType(int decimalShowType) {
        this.decimalShowType = decimalShowType;
    }
    @SimplePropertyAttribute(name = "IsShowPercent")
    public boolean isShowPercent() {
        return isShowPercent;
    }

    public void setShowPercent(boolean showPercent) {
        isShowPercent = showPercent;
    }
    @SimplePropertyAttribute(name = "ProgressBarDecimalPlaces")
    public int getProgressBarDecimalPlaces() {
        return progressBarDecimalPlaces;
    }

    public void setProgressBarDecimalPlaces(int progressBarDecimalPlaces) {
        this.progressBarDecimalPlaces = progressBarDecimalPlaces;
    }
    @SimplePropertyAttribute(name = "ProgressBarColor")
    public List<Map<String, Object>> getProgressBarColor() {
        return progressBarColor;
    }

    public void setProgressBarColor(List<Map<String, Object>> progressBarColor) {
        this.progressBarColor = progressBarColor;
    }

    @SimplePropertyAttribute
    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    @SimplePropertyAttribute(name = "MobNoDisplayScaleZero")
    @DefaultValueAttribute("false")
    public boolean isMobNoDisplayScaleZero() {
        return mobNoDisplayScaleZero;
    }

    public void setMobNoDisplayScaleZero(boolean mobNoDisplayScaleZero) {
        this.mobNoDisplayScaleZero = mobNoDisplayScaleZero;
    }

    @SimplePropertyAttribute
    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @SimplePropertyAttribute
    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    /**
     * 汇总方式，0 表示不汇总
     */
    @SimplePropertyAttribute
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
    
    
    @SimplePropertyAttribute
    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        // Each option is added only when it differs from its default (nonzero, true or non-empty).
        // A column left at defaults therefore yields exactly the superclass map; for example,
        // summary 0 with no mask adds nothing, while summary 1 adds "sum" with the value 1.
        Map<String, Object> column = super.createColumn(entityType);
        if (this.getSummary() != 0) {
        	 column.put("sum", this.getSummary());
        }
        if(this.isNoDisplayScaleZero()){
            column.put("sz", this.isNoDisplayScaleZero());
        }
        if(StringUtils.isNotEmpty(this.getMask())){
            column.put("mask", this.getMask());
        }
        if(StringUtils.isNotEmpty(this.getDisplayFormatString())){
            column.put("df", this.getDisplayFormatString());
        }
        if(this.isZeroShow()) {
        	column.put("zs", this.isZeroShow());
        }
        if (this.getDecimalShowType() != 0) {
            column.put("decimalst",this.getDecimalShowType());
        }
        // The null check must come first, because an unset list would otherwise fail on size().
        if (this.getProgressBarColor() != null && this.getProgressBarColor().size() != 0) {
            column.put("pbc",this.getProgressBarColor());
        }
        if (this.isShowPercent()) {
            column.put("isp",this.isShowPercent());
        }
        if (this.getProgressBarDecimalPlaces() != 0) {
            column.put("pbdp",this.getProgressBarDecimalPlaces());
        }
        return column;
    }

    public int getColType() {
        return 2;
    }

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
        super.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
        // Fields of a detail entry are left untouched when the list is built without detail
        // entries. Returning here also skips the field lookup below.
        if (withoutDetailEntry && srcFieldProp != null && srcFieldProp.getParent() instanceof EntryType) {
            return;
        }
        // Expects the superclass call above to have registered a ListField under this column's
        // field key.
        ListField listField = fieldSet.get(getFieldKey());
        // 字段上已有设置时以字段为准，未设置时使用列上的设置
        if (StringUtils.isEmpty(listField.getMask()) && StringUtils.isNotEmpty(this.mask)) {
            listField.setMask(this.mask);
        }
        if (StringUtils.isEmpty(listField.getDisplayFormatString()) && StringUtils.isNotEmpty(this.displayFormatString)) {
            listField.setDisplayFormatString(this.displayFormatString);
        }
        // Three states: null means no user column configuration, so the field's own visibility
        // decides; otherwise the user's setting decides.
        Boolean userListColumnsVisible = null;
        Map<String, Object> userConfigColumnSettings = getUserConfigColumnSettings();
        if (userConfigColumnSettings != null) {
            // The "visible" value is parsed from its string form, then turned into a boolean
            // according to whether this is a list or a lookup.
            int visibleValue = Integer.parseInt(userConfigColumnSettings.get("visible").toString());
            userListColumnsVisible = getListColumnVisible(isListShowParameter, isLookUp, visibleValue);
        }
        // The column summary is copied only when four things hold: the column counts as visible,
        // the field has no summary of its own, the column has one, and the source is not an
        // exchange rate. For example, a visible field with summary 0 and a column summary of 1
        // gets 1. If a user setting hides the column, the field stays at 0.
        if (((listField.isVisible() && userListColumnsVisible == null) || (userListColumnsVisible != null && userListColumnsVisible))
                && listField.getSummary() == 0 && this.summary != 0
                && !(this.srcFieldProp instanceof ExchangeRateProp)) {//汇率需要特殊处理，不对外提供汇总
            listField.setSummary(this.summary);
        }
        // Unlike mask and format, these two flags always overwrite the field's values.
        listField.setZeroShow(this.isZeroShow());
        listField.setMobNoDisplayScaleZero(this.isMobNoDisplayScaleZero());
        if (this.srcFieldProp instanceof DecimalProp) {
        	DecimalProp prop = (DecimalProp) this.srcFieldProp;
            String controlPropName = prop.getControlPropName();
            // The control field is added only once, even when several columns share it. If
            // FilterField.create cannot resolve the name, it returns null and nothing is added.
            if (StringUtils.isNotBlank(controlPropName) && !fieldSet.containsKey(controlPropName)) {
                FilterField ctrlField = FilterField.create((MainEntityType) entityType, controlPropName);
                if (ctrlField != null) {
                    this.addControlField(fieldSet, ctrlField.getSrcFieldProp(), controlPropName, ctrlField.getFullFieldName());
                //数量字段的控制字段为单位时，补充单位关联的物料字段
                if (this.srcFieldProp instanceof QtyProp && ctrlField.getSrcFieldProp() instanceof UnitProp) {
                	// The material field is added only when FmtInfoUtils.applyMaterialPrecision()
                	// returns true.
                	if (FmtInfoUtils.applyMaterialPrecision()) {
                		addQtyMaterialField(fieldSet, (MainEntityType) entityType, (UnitProp) ctrlField.getSrcFieldProp());
                	}
                }
            }
            }
            // Linking runs even when the control field was already in the set. If it was never
            // added, the lookup gives null and the field gets a null control field.
            if (StringUtils.isNotBlank(controlPropName)) {
                ListField controlListField = fieldSet.get(controlPropName);
                listField.setControlField(controlListField);
            }
            
        }
    }

    //加入单位字段关联的物料字段
    private void addQtyMaterialField(Map<String, ListField> fieldSet,MainEntityType entityType,UnitProp unitProp) {
        // Nothing is added when the unit names no material field or the field is already present,
        // so a material shared by several quantity columns is registered once.
        String materielKey = unitProp.getMaterielField();
        if (StringUtils.isNotBlank(materielKey) && !fieldSet.containsKey(materielKey)) {
            FilterField materielField = FilterField.create(entityType, materielKey);
            if (materielField != null) {
                this.addControlField(fieldSet, materielField.getSrcFieldProp(), materielKey, materielField.getFullFieldName());
            }
        }
    }

}
