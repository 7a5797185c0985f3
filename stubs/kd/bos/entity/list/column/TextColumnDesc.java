// Stand-in for the platform's text column description: the row's value as it is.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TextColumnDesc extends AbstractColumnDesc {
    public TextColumnDesc(String key, IDataEntityProperty property) {
        super(key, property);
    }
}
