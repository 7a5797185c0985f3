// Stand-in for the platform's time column description: only named as a type here.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TimeColumnDesc extends AbstractColumnDesc {
    public TimeColumnDesc(String key, IDataEntityProperty property) {
        super(key, property);
    }
}
