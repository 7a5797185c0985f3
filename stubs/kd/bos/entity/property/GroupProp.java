// Stand-in for the platform's group field: a reference to the (base-data) entity whose rows are the
// nodes of a list's group tree.
package kd.bos.entity.property;

import kd.bos.entity.BasedataEntityType;

public class GroupProp extends BasedataProp {
    public BasedataEntityType getEntityType() {
        return (BasedataEntityType) getComplexType();
    }

    public boolean isNeedRefreshTree() {
        return true;
    }

    // The store has no tables: a group's rows are kept under its entity's name.
    public String getGroupTableName() {
        return getBaseEntityId();
    }
}
