// Stand-in for the platform's flex entity type: the dimensions of a flex field.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.flex.FlexProperty;

public class FlexEntityType extends EntityType {
    private List<FlexProperty> flexProperties = new ArrayList<>();

    public List<FlexProperty> getFlexProperties() {
        return flexProperties;
    }

    public void setFlexProperties(List<FlexProperty> flexProperties) {
        this.flexProperties = flexProperties;
    }
}
