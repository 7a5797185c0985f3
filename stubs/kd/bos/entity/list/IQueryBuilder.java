// Stand-in for the platform's list query builder: the row type of the query's result.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IQueryBuilder {
    DynamicObjectType getReturnEntityType();
}
