// Stand-in for the platform's list query field: a list column's key, ORM field name, entity and display settings.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.property.IFieldHandle;

public class ListField {
    private final String key;
    private String fieldName;
    private String entityName;
    private IDataEntityProperty srcFieldProp;
    private IDataEntityProperty fieldProp;
    private ListField controlField;
    private LocaleString header;
    private SortType sortType;
    private String mask;
    private String displayFormatString;
    private int summary;
    private boolean visible = true;
    private boolean client;
    private boolean seq;
    private boolean fieldPropAliasEmpty;
    private boolean zeroShow;
    private boolean mobNoDisplayScaleZero;

    public ListField(String key) {
        this.key = key;
        this.fieldName = key;
    }

    public String getKey() {
        return key;
    }

    public String getListFieldKey() {
        return key;
    }

    // The description the field's own kind reads and formats its values with.
    public AbstractColumnDesc getColumnDesc(DynamicObjectType returnType, String mainOrg, boolean isExport) {
        return srcFieldProp instanceof IFieldHandle ? ((IFieldHandle) srcFieldProp).getListColumnDesc(this)
                : new TextColumnDesc(key, fieldProp);
    }

    public boolean isComplex() {
        return false;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
        this.srcFieldProp = srcFieldProp;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public void setFieldProp(IDataEntityProperty fieldProp) {
        this.fieldProp = fieldProp;
    }

    public ListField getControlField() {
        return controlField;
    }

    public void setControlField(ListField controlField) {
        this.controlField = controlField;
    }

    public LocaleString getHeader() {
        return header;
    }

    public void setHeader(LocaleString header) {
        this.header = header;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isSeq() {
        return seq;
    }

    public void setSeq(boolean seq) {
        this.seq = seq;
    }

    public boolean isFieldPropAliasEmpty() {
        return fieldPropAliasEmpty;
    }

    public void setFieldPropAliasEmpty(boolean fieldPropAliasEmpty) {
        this.fieldPropAliasEmpty = fieldPropAliasEmpty;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean isMobNoDisplayScaleZero() {
        return mobNoDisplayScaleZero;
    }

    public void setMobNoDisplayScaleZero(boolean mobNoDisplayScaleZero) {
        this.mobNoDisplayScaleZero = mobNoDisplayScaleZero;
    }
}
