// Stand-in for the platform's flex field property: a reference to a flex value row whose dimensions FlexEntityMetaUtils lists by flex type.
package kd.bos.entity.property;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;

public class FlexProp extends BasedataProp {
    private int flexTypeId;
    private String basePropertyKey;

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    public Consumer<RegisterFlexPropertyArgs> extendFlexProperties(String entityKey, Consumer<RegisterFlexPropertyArgs> listener) {
        MainEntityType entityType = new MainEntityType(entityKey);
        List<FlexProperty> dimensions = FlexEntityMetaUtils.getFlexProperties(flexTypeId);
        for (FlexProperty dimension : dimensions) {
            boolean basedata = "1".equals(dimension.getValueType()) || "2".equals(dimension.getValueType());
            DynamicProperty valueProp = FlexEntityMetaUtils.createProperty(
                    basedata ? "fx" + getName() + "__" + dimension.getFlexField() : "value", dimension);
            if (valueProp == null) {
                continue;
            }
            FlexEntityType flexType = new FlexEntityType();
            flexType.setName(entityKey + "_" + dimension.getFlexField());
            flexType.setFlexProperties(dimensions);
            flexType.addProperty(valueProp);
            DynamicComplexProperty dimensionProp = new DynamicComplexProperty();
            dimensionProp.setName(dimension.getFlexField());
            dimensionProp.setDisplayName(valueProp.getDisplayName());
            dimensionProp.setComplexType(flexType);
            entityType.addProperty(dimensionProp);
            listener.accept(new RegisterFlexPropertyArgs(entityType, valueProp, dimensionProp,
                    valueProp instanceof BasedataProp ? (BasedataProp) valueProp : null));
        }
        return listener;
    }
}
