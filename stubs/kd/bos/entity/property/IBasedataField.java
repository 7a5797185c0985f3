// Stand-in for the platform's interface of base-data reference fields.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IBasedataField {
    String getBaseEntityId();

    String getDisplayProp();

    String getName();

    DynamicObjectType getComplexType();

    default String getClientType(String fieldKey) {
        return fieldKey != null && fieldKey.toLowerCase().endsWith(".id") ? "long" : "text";
    }
}
