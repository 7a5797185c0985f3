// Stand-in for the platform's base-data reference property: its value is a row of the referenced entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle {
    private String baseEntityId;
    private String displayProp = "name";
    private String numberProp = "number";
    private boolean mustInput;

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getNumberProp() {
        return numberProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField listField) {
        return new BaseDataColumnDesc(listField.getKey(), this);
    }

    public void setBaseEntityType(BasedataEntityType type) {
        setComplexType(type);
        this.baseEntityId = type.getName();
    }
}
