// Stand-in for the platform's key type conversion: ids given as text become values of the entity's primary key type.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class TypeChange {
    public static List<Object> getRealPkList(DynamicObjectType type, List<Object> ids) {
        IDataEntityProperty pk = type == null ? null : type.getPrimaryKey();
        Class<?> pkType = pk == null ? Long.class : pk.getPropertyType();
        List<Object> result = new ArrayList<>(ids.size());
        for (Object id : ids) {
            if (id != null && (pkType == Long.class || pkType == long.class)) {
                result.add(Long.valueOf(id.toString().trim()));
            } else if (id != null && (pkType == Integer.class || pkType == int.class)) {
                result.add(Integer.valueOf(id.toString().trim()));
            } else {
                result.add(id == null || pkType != String.class ? id : id.toString());
            }
        }
        return result;
    }
}
