// Stand-in for the platform's primary-key snapshot factory: a snapshot of the entity's current key.
package kd.bos.data;

import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.metadata.IDataEntityType;

public class PkSnapshotFactory {
    public static PkSnapshot createDataEntitiesSnapshot(IDataEntityType dataEntityType, Object dataEntity) {
        return new PkSnapshot(dataEntityType.getPrimaryKey() == null ? null : dataEntityType.getPrimaryKey().getValue(dataEntity));
    }
}
