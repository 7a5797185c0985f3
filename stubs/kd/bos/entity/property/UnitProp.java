// Stand-in for the platform's unit property: a base-data reference that may name the material field fixing its precision.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
    private String materielField;

    public String getMaterielField() {
        return materielField;
    }

    public void setMaterielField(String materielField) {
        this.materielField = materielField;
    }
}
