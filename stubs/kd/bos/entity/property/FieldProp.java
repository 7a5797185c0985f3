// Stand-in for the platform's field property base: a simple value with a database field name.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {
    private String fieldName;
    private boolean mustInput;

    public FieldProp() {
    }

    public FieldProp(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    public String getFieldName() {
        return fieldName == null ? getName() : fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getClientType() {
        Class<?> type = getPropertyType();
        if (type != null && java.util.Date.class.isAssignableFrom(type)) {
            return this instanceof DateProp ? "date" : "datetime";
        }
        if (type == Long.class || type == long.class) {
            return "long";
        }
        if (type == Integer.class || type == int.class) {
            return "integer";
        }
        if (type != null && Number.class.isAssignableFrom(type)) {
            return "decimal";
        }
        if (type == Boolean.class || type == boolean.class) {
            return "boolean";
        }
        return "text";
    }
}
