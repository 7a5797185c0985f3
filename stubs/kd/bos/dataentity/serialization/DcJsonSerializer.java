// Stand-in for the platform's entity serializer: a DynamicObject's simple values as a map, references as nested maps unless turned off; entries are left out.
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;
    private boolean serializeComplexProperty = true;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    // A serializer for beans of the given types, written by their bean properties.
    public DcJsonSerializer(List<IDataEntityType> dataEntityTypes) {
        this.binder = null;
    }

    public String serializeToString(Object bean, Object option) {
        return SerializationUtils.toJsonString(bean);
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    public Map<String, Object> serializeToMap(DynamicObject dataEntity, Object option) {
        DynamicObjectType type = binder.getDataEntityType() != null ? binder.getDataEntityType() : dataEntity.getDynamicObjectType();
        return toMap(dataEntity, type);
    }

    private Map<String, Object> toMap(DynamicObject dataEntity, DynamicObjectType type) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            Object value = dataEntity.get(p.getName());
            if (p instanceof DynamicCollectionProperty) {
                continue;
            }
            if (p instanceof DynamicComplexProperty) {
                if (serializeComplexProperty && value instanceof DynamicObject) {
                    map.put(p.getName(), toMap((DynamicObject) value, ((DynamicObject) value).getDynamicObjectType()));
                }
                continue;
            }
            map.put(p.getName(), value);
        }
        return map;
    }
}
