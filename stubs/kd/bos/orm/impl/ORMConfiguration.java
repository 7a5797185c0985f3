// Stand-in for the platform's ORM configuration: which entity types are entries of a bill.
package kd.bos.orm.impl;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

public class ORMConfiguration {
    public static boolean isEntryEntityType(IDataEntityType type) {
        return type instanceof EntryType;
    }
}
