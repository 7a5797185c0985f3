// Stand-in for the platform's serialization binder: names the entity type to serialize; every stand-in property is stored, so all count as database properties.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializationBinder {
    private final DynamicObjectType dataEntityType;
    private boolean onlyDbProperty = true;

    public DynamicObjectSerializationBinder(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public void setOnlyDbProperty(boolean onlyDbProperty) {
        this.onlyDbProperty = onlyDbProperty;
    }
}
