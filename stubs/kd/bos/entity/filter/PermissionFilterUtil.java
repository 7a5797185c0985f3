// Stand-in for the platform's permission filters: the main orgs a user may see are the ones the start grants.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;

public class PermissionFilterUtil {
    private static final Map<Long, Set<Long>> MAIN_ORGS = new ConcurrentHashMap<>();

    public static void grantMainOrgs(long userId, Collection<Long> orgIds) {
        MAIN_ORGS.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).addAll(orgIds);
    }

    public static QFilter getMainOrgFilter(IBasedataField prop, String entityTypeId, String appId, Object orgFunc,
            String orgViewType, int orgCount, String permItemId) {
        Set<Long> orgs = MAIN_ORGS.get(RequestContext.get().getCurrUserId());
        return new QFilter("id", "in", orgs == null ? new ArrayList<Long>() : new ArrayList<>(orgs));
    }
}
