/*
 * Date list column. It copies its mask and display format onto its ListField and, for date-time
 * sources with a related org, registers that org's ".id" field as the control field. It allows
 * enum header filtering only when the date pattern of its column description is one of
 * DatePatterns.PATTERNS.
 */
package kd.bos.list;

import java.text.SimpleDateFormat;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateListColumn extends ListColumn {
    private String mask;
    private String displayFormatString;
    /**
     * Null until setFormatObject is called, and applied to the column description before its date
     * pattern is read.
     */
    private FormatObject formatObject;

    public DateListColumn() {
    }

    @SimplePropertyAttribute
    public String getMask() {
        return this.mask;
    }
    
    public void setMask(String mask) {
        this.mask = mask;
    }
    
    @SimplePropertyAttribute
    public String getDisplayFormatString() {
        return this.displayFormatString;
    }
    
    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }
    
    public int getColType() {
        return 3;
    }

    @Override
    protected void addControlField(Map<String, ListField> fieldSet, IDataEntityProperty srcFieldProp, String typePropName, String ormFieldName) {
        super.addControlField(fieldSet, srcFieldProp, typePropName, ormFieldName);
    }

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
        super.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
        // Skipped only when detail entries are excluded and the source field belongs to an entry;
        // in every other case the settings are applied.
        if (!withoutDetailEntry || this.srcFieldProp == null || !(this.srcFieldProp.getParent() instanceof EntryType)) {
            // Relies on the super call having registered a ListField under this column's field
            // key.
            ListField listField = fieldSet.get(this.getFieldKey());
            listField.setMask(this.mask);
            listField.setDisplayFormatString(this.displayFormatString);
            if (this.srcFieldProp instanceof DateTimeProp) {
                DateTimeProp prop = (DateTimeProp)this.srcFieldProp;
                String controlPropName = prop.getRelateOrg();
                if (StringUtils.isNotBlank(controlPropName) && !fieldSet.containsKey(controlPropName)) {
                    // Builds a filter field for the related org's ".id" path and adds it as a
                    // control field only when FilterField.create returns one.
                    FilterField ctrlField = FilterField.create((MainEntityType)entityType, controlPropName + ".id");
                    if (ctrlField != null) {
                        this.addControlField(fieldSet, ctrlField.getSrcFieldProp(), controlPropName + ".id", ctrlField.getFullFieldName());
                    }
                }

                if (StringUtils.isNotBlank(controlPropName)) {
                    // Null when no field is registered under the org's ".id" key.
                    ListField controlListField = fieldSet.get(controlPropName + ".id");
                    listField.setControlField(controlListField);
                }
            }

        }
    }

    void setFormatObject(FormatObject formatObject) {
        this.formatObject = formatObject;
    }

    @Override
    boolean isListColumnEnumFilter(FilterField filterField) {
        // Properties that are not FieldProp fall back to the base rule.
        if (!(filterField.getFieldProp() instanceof FieldProp)) {
            return super.isListColumnEnumFilter(filterField);
        } else {
            AbstractColumnDesc listColumnDesc = this.getAbstractColumnDesc(filterField);
            if (listColumnDesc instanceof DateTimeColumnDesc) {
                // The user format is applied first, so the pattern read next reflects the user's
                // settings; the column then qualifies only if both the base rule and the pattern
                // check pass.
                listColumnDesc.setUserFormat(this.formatObject);
                // The cast requires the column description's date format to be a SimpleDateFormat.
                SimpleDateFormat dateFormat = (SimpleDateFormat)((DateTimeColumnDesc) listColumnDesc).getDateFormat();
                return super.isListColumnEnumFilter(filterField) && detect(dateFormat.toPattern());
            } else {
                return super.isListColumnEnumFilter(filterField);
            }
        }
    }

    /**
     * Builds a temporary ListField that mirrors this column, so the filter field's property can
     * supply its column description.
     */
    AbstractColumnDesc getAbstractColumnDesc(FilterField filterField) {
        ListField field = new ListField(this.key);
        field.setEntityName(this.getEntityName());
        field.setClient(true);
        field.setSeq(this.getSeqColType() == SeqColumnType.EntitySeq);
        field.setSrcFieldProp(this.srcFieldProp);
        field.setFieldProp(filterField.getFieldProp());
        field.setDisplayFormatString(this.getDisplayFormatString());
        return((FieldProp)filterField.getFieldProp()).getListColumnDesc(field);
    }

    /**
     * Exact, case-sensitive string match against each known pattern.
     */
    private static boolean detect(String inputPattern) {
        for (String p : DatePatterns.PATTERNS) {
            if (p.equals(inputPattern)) {
                return true;
            }
        }

        return false;
    }
}
