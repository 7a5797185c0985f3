/*
 * One entry of a panel's compare type configuration: a compare type id and the comma-separated
 * names of the fields that offer it besides their own compare types.
 */
package kd.bos.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 比较类型字段配置
 */
public class CompareTypeField {

    private String id;
    private String fieldNames;

    @SimplePropertyAttribute(name = "Id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "FieldNames")
    public String getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String fieldNames) {
        this.fieldNames = fieldNames;
    }
}
