// Stand-in for the platform's OrgProp reference property: an org reference whose business orgs are those the start
// registered for its org function.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.orm.query.QFilter;

public class OrgProp extends BasedataProp {
    private static final Map<String, Set<Long>> FUNCTION_ORGS = new ConcurrentHashMap<>();

    private String orgFunc;
    private OrgViewSchemeProp orgViewScheme;

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }

    public int getF7Style() {
        return 0;
    }

    public static void registerBizOrgs(String orgFunc, Collection<Long> orgIds) {
        FUNCTION_ORGS.computeIfAbsent(orgFunc, k -> ConcurrentHashMap.newKeySet()).addAll(orgIds);
    }

    // The orgs of the field's org function; a field without one takes any org.
    public QFilter getBizOrgFilter() {
        if (StringUtils.isBlank(orgFunc)) {
            return new QFilter("id", "is not null", null);
        }
        return new QFilter("id", "in", new ArrayList<>(FUNCTION_ORGS.getOrDefault(orgFunc, new HashSet<>())));
    }
}
