// Stand-in for the platform's DecimalProp field property: a decimal with its precision and scale.
package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;

public class DecimalProp extends FieldProp {
    private int precision = 23;
    private int scale = 10;
    private boolean useRegion;
    private String controlPropName;

    public DecimalProp() {
        setPropertyType(java.math.BigDecimal.class);
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField listField) {
        return new DecimalColumnDesc(listField.getKey(), this);
    }
}
