// Stand-in for the platform's helpers for reference-property report columns (a base-data column's display property path).
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IBasedataField;

public class ReportColumnRefPropUtils {
    public static boolean isRefPropColumn(ReportColumn col) {
        return StringUtils.isNotBlank(col.getRefBasedataProp()) && col.getFieldProperty() instanceof IBasedataField;
    }

    /**
     * The properties along the column's display property path, starting in its base-data type.
     */
    public static List<DynamicProperty> getRefProps(ReportColumn col) {
        List<DynamicProperty> props = new ArrayList<>();
        if (!isRefPropColumn(col) || StringUtils.isBlank(col.getDisplayProp())) {
            return props;
        }
        DynamicObjectType type = ((DynamicComplexProperty) col.getFieldProperty()).getComplexType();
        for (String name : col.getDisplayProp().split("\\.")) {
            if (type == null || !(type.getProperty(name) instanceof DynamicProperty)) {
                break;
            }
            DynamicProperty prop = (DynamicProperty) type.getProperty(name);
            props.add(prop);
            type = prop instanceof DynamicComplexProperty ? ((DynamicComplexProperty) prop).getComplexType() : null;
        }
        return props;
    }

    public static String getRefFieldType(ReportColumn col) {
        List<DynamicProperty> props = getRefProps(col);
        if (props.isEmpty()) {
            return null;
        }
        DynamicProperty prop = props.get(props.size() - 1);
        Class<?> type = prop.getPropertyType();
        if (prop instanceof BasedataProp) {
            return "basedata";
        } else if (prop instanceof ComboProp) {
            return "combofield";
        } else if (type == Boolean.class) {
            return "checkbox";
        } else if (type == Integer.class || type == Long.class) {
            return "integer";
        } else if (Number.class.isAssignableFrom(type)) {
            return "decimal";
        } else if (Date.class.isAssignableFrom(type)) {
            return "date";
        } else if (type == String.class) {
            return "text";
        }
        return null;
    }

    public static boolean isTextEdit(String fieldType) {
        return "text".equals(fieldType) || "basedata".equals(fieldType);
    }

    public static boolean isNumberEdit(String fieldType) {
        return "decimal".equals(fieldType) || "integer".equals(fieldType);
    }

    public static boolean isDateEdit(String fieldType) {
        return "date".equals(fieldType);
    }

    public static boolean isEnumEdit(String fieldType) {
        return "combofield".equals(fieldType) || "checkbox".equals(fieldType);
    }
}
