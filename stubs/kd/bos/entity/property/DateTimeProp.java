// Stand-in for the platform's DateTimeProp field property.
package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;

public class DateTimeProp extends FieldProp {
    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
    }

    private boolean useRegion;
    private int regionType;
    private String relateOrg;

    public boolean isUseRegion() {
        return useRegion;
    }

    public int getRegionType() {
        return regionType;
    }

    public String getRelateOrg() {
        return relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField listField) {
        return new DateTimeColumnDesc(listField.getKey(), this);
    }
}
