// Stand-in for the platform's flex property registration: one dimension of a flex field as added to an extended entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.MainEntityType;

public class RegisterFlexPropertyArgs {
    private final MainEntityType entityType;
    private final IDataEntityProperty dataEntityProperty;
    private final DynamicComplexProperty dimensionProp;
    private final BasedataProp baseProp;

    public RegisterFlexPropertyArgs(MainEntityType entityType, IDataEntityProperty dataEntityProperty,
            DynamicComplexProperty dimensionProp, BasedataProp baseProp) {
        this.entityType = entityType;
        this.dataEntityProperty = dataEntityProperty;
        this.dimensionProp = dimensionProp;
        this.baseProp = baseProp;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public IDataEntityProperty getDataEntityProperty() {
        return dataEntityProperty;
    }

    public DynamicComplexProperty getDimensionProp() {
        return dimensionProp;
    }

    public BasedataProp getBaseProp() {
        return baseProp;
    }
}
