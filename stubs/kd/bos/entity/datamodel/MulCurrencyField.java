// Stand-in for the platform's multi-currency field setting of a list.
package kd.bos.entity.datamodel;

public class MulCurrencyField {
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
