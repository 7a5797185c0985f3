/*
 * Static queries on base data entities; ShowFormHelper uses it to keep only the preselected ids of
 * an F7 list that its filters still let through.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Queries on base-data entities.
 */
public final class BaseDataQuery {

    private BaseDataQuery() {
    }

    /**
     * Primary keys of the rows of the entity that pass every filter, in stored order.
     */
    public static List<Object> queryPkIdsByFilter(String entityId, QFilter[] filters) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        String pkName = entityType == null || entityType.getPrimaryKey() == null ? "id"
                : entityType.getPrimaryKey().getName();
        List<Object> pkIds = new ArrayList<>();
        for (DynamicObject row : ORM.create().query(entityId, pkName, filters)) {
            pkIds.add(row.get(pkName));
        }
        return pkIds;
    }
}
