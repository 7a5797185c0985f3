// Stand-in for the platform's business data writer: stores bean entities as rows of the in-memory ORM store and deletes them by key.
package kd.bos.data;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.orm.ORM;

public class BusinessDataWriter {
    public static void save(IDataEntityType dataEntityType, Object[] dataEntities) {
        for (Object dataEntity : dataEntities) {
            ORM.create().save(((DataEntityType) dataEntityType).toDynamicObject(dataEntity));
        }
    }

    public static void delete(IDataEntityType dataEntityType, Object[] pks) {
        ORM.create().delete(dataEntityType.getName(), pks);
    }
}
