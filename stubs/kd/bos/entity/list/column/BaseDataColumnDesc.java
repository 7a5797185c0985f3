// Stand-in for the platform's base-data column description: the referenced row's shown property, as queried.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BaseDataColumnDesc extends AbstractColumnDesc {
    public BaseDataColumnDesc(String key, IDataEntityProperty property) {
        super(key, property);
    }
}
