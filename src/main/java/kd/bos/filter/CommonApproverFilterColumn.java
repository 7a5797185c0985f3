/*
 * A common filter column on the approvers of a bill's workflow. It names no base data field of
 * its own; its lookups run over the users.
 */
package kd.bos.filter;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;

/**
 * 常用过滤审批人列
 */
public class CommonApproverFilterColumn extends CommonFilterColumn {

    private static final String USER_ENTITY = "bos_user";

    /**
     * Always the user entity, whatever property is given.
     */
    @Override
    public BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(USER_ENTITY);
        return type instanceof BasedataEntityType ? (BasedataEntityType) type : null;
    }
}
