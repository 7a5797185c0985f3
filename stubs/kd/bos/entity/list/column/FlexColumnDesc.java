// Stand-in for the platform's flex column descriptor: a flex column with its source property and base property key.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexColumnDesc extends AbstractColumnDesc {
    private final IDataEntityProperty srcProperty;
    private final String basePropertyKey;

    public FlexColumnDesc(String key, IDataEntityProperty property, IDataEntityProperty srcProperty, String basePropertyKey) {
        super(key, property);
        this.srcProperty = srcProperty;
        this.basePropertyKey = basePropertyKey;
    }

    public String getBasePropKey() {
        return basePropertyKey;
    }

    // A list column shows a flex value as one text; only report columns expand its base properties.
    public boolean isExpandBaseProp() {
        return false;
    }
}
