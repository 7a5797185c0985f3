// Stand-in for the platform's org full name fetcher: reads the full name or long number from an org's structure rows.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class OrgFullNameFetcher {
    public static Object fetchFullName(IDataEntityProperty refProp, IDataEntityProperty orgProp, DynamicObjectCollection rows) {
        if (rows != null) {
            for (DynamicObject row : rows) {
                Object value = row.get(refProp.getName());
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
