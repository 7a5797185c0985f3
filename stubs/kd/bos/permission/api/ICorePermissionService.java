// Stand-in for the platform's core permission service: which base-data rows of a multi-base-data
// field the user may pick, by the data rule the start set on the referenced entity.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;

public interface ICorePermissionService {
    Map<String, Object> getAblePkIdsForMulBdProp(Long userId, String appId, String entityId, String fieldKey,
            List<Object> pks, List<Long> useOrgs, Map<String, Object> customParams);

    public static class StandIn implements ICorePermissionService {
        // Answers {"key": "disabled", "items": the pks outside the rule}; no rule disables none.
        @Override
        public Map<String, Object> getAblePkIdsForMulBdProp(Long userId, String appId, String entityId,
                String fieldKey, List<Object> pks, List<Long> useOrgs, Map<String, Object> customParams) {
            MulBasedataProp prop = (MulBasedataProp) EntityMetadataCache.getDataEntityType(entityId).findProperty(fieldKey);
            QFilter rule = ServiceFactory.getService(PermissionService.class)
                    .getDataRuleForBdProp(userId, appId, prop.getBaseEntityId(), null, null);
            List<Object> disabled = new ArrayList<>();
            if (rule != null) {
                Set<String> able = new HashSet<>();
                for (DynamicObject row : ORM.create().load(prop.getBaseEntityId(), new QFilter[]{rule})) {
                    able.add(String.valueOf(row.getPkValue()));
                }
                for (Object pk : pks) {
                    if (!able.contains(String.valueOf(pk))) {
                        disabled.add(pk);
                    }
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("key", "disabled");
            result.put("items", disabled);
            return result;
        }
    }
}
