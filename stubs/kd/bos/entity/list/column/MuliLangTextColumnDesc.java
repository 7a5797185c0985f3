// Stand-in for the platform's multi-language text column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MuliLangTextColumnDesc extends AbstractColumnDesc {
    public MuliLangTextColumnDesc(String key, IDataEntityProperty property) {
        super(key, property);
    }
}
