// Stand-in for the platform's column descriptor used in field formatting: a column key and its property.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty property;

    protected AbstractColumnDesc(String key, IDataEntityProperty property) {
        this.key = key;
        this.property = property;
    }
}
