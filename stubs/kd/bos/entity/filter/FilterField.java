// Stand-in for the platform's filter field: a field path of an entity resolved to its property, with the compare types its kind allows.
package kd.bos.entity.filter;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.OrgProp;

public class FilterField {
    private final String fieldName;
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty srcFieldProp;

    public FilterField(String fieldName, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
        this.fieldName = fieldName;
        this.fieldProp = fieldProp;
        this.srcFieldProp = srcFieldProp;
    }

    public static FilterField create(MainEntityType entityType, String fieldName) {
        if (entityType == null || fieldName == null || fieldName.isEmpty()) {
            return null;
        }
        String[] path = fieldName.split("\\.");
        IDataEntityProperty src = entityType.findProperty(path[0]);
        IDataEntityProperty prop = src;
        for (int i = 1; i < path.length && prop != null; i++) {
            if (!(prop instanceof DynamicComplexProperty)) {
                return null;
            }
            DynamicObjectType refType = ((DynamicComplexProperty) prop).getComplexType();
            if (refType == null) {
                return null;
            }
            prop = refType instanceof EntityType ? ((EntityType) refType).findProperty(path[i]) : refType.getProperty(path[i]);
        }
        return prop == null ? null : new FilterField(fieldName, prop, src);
    }

    public String getFieldName() {
        return fieldName;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public List<CompareType> getCompareTypes() {
        return FilterMetadata.get().getCompareTypes(getCompareGroups());
    }

    private String getCompareGroups() {
        if (fieldProp instanceof ItemClassProp) {
            return "8";
        }
        if (fieldProp instanceof OrgProp) {
            return "6,4";
        }
        if (fieldProp instanceof BasedataProp) {
            return "0,1,2,3,4";
        }
        if (fieldProp instanceof ComboProp) {
            return "10,11";
        }
        Class<?> type = fieldProp.getPropertyType();
        if (type == Boolean.class || type == boolean.class) {
            return "12";
        }
        if (type != null && Number.class.isAssignableFrom(type)) {
            return "0,4";
        }
        if (type != null && Date.class.isAssignableFrom(type)) {
            return "0,2,4,5";
        }
        return "0,1,2,3,4";
    }
}
