// Stand-in for the platform's formatted cell of an export: the field key, its value and its value description.
package kd.bos.entity.list;

public class FormatFieldData {
    private final String fieldKey;
    private final Object value;
    private Object fieldValueDesc;

    public FormatFieldData(String fieldKey, Object value) {
        this.fieldKey = fieldKey;
        this.value = value;
    }

    public void setFieldValueDesc(Object fieldValueDesc) {
        this.fieldValueDesc = fieldValueDesc;
    }
}
