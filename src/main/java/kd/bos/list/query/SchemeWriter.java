/*
 * Writes filter scheme records the scheme model does not write itself: FilterModel deletes a share
 * record through it once no user is left on it.
 */
package kd.bos.list.query;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.filter.ShareFilterScheme;

/**
 * Writes filter-scheme records that the scheme model does not write itself.
 */
public final class SchemeWriter {

    private SchemeWriter() {
    }

    /**
     * Deletes a share record once no user is left on it.
     */
    public static void deleteShareScheme(Long shareSchemeId) {
        BusinessDataWriter.delete(OrmUtils.getDataEntityType(ShareFilterScheme.class), new Object[]{shareSchemeId});
    }
}
