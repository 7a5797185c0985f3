// Stand-in for the platform's permission service: a user cannot read a field only when the start denies it,
// and has the data rules and org permissions the start set, no more.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber);

    QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String orgFieldName,
            String permItemId);

    QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String orgFieldName,
            String permItemId, List<Long> orgIds, Map<String, Object> customParam);

    HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNumber, String permItemId,
            String fieldKey);

    public static class StandIn implements PermissionService {
        private static final Map<String, Set<String>> CAN_NOT_READ = new ConcurrentHashMap<>();
        private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();
        private static final Map<Long, Set<Long>> PERM_ORGS = new ConcurrentHashMap<>();

        public static void denyRead(long userId, String entityNumber, String fieldKey) {
            CAN_NOT_READ.computeIfAbsent(userId + "|" + entityNumber, k -> ConcurrentHashMap.newKeySet()).add(fieldKey);
        }

        @Override
        public FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber) {
            FieldControlRules rules = new FieldControlRules();
            Set<String> fields = CAN_NOT_READ.get(userId + "|" + entityNumber);
            if (fields != null) {
                FieldControlRule rule = new FieldControlRule();
                rule.getCanNotReadFields().addAll(fields);
                rules.getFieldControlRuleDtos().add(new FieldControlRuleDto(rule));
            }
            return rules;
        }

        public static void setDataRule(long userId, String entityNumber, QFilter rule) {
            DATA_RULES.put(userId + "|" + entityNumber, rule);
        }

        public static void grantOrg(long userId, long orgId) {
            PERM_ORGS.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(orgId);
        }

        // The data rule the start set for the user on the entity; none means no rule.
        @Override
        public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String orgFieldName,
                String permItemId) {
            return DATA_RULES.get(userId + "|" + entityNumber);
        }

        @Override
        public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String orgFieldName,
                String permItemId, List<Long> orgIds, Map<String, Object> customParam) {
            // The org ids and custom parameters are dropped, so this stub gives the same rule
            // whichever orgs are asked for, whereas the platform's service takes them into
            // account.
            return getDataRuleForBdProp(userId, appId, entityNumber, orgFieldName, permItemId);
        }

        // Only the orgs the start granted to the user, never all orgs.
        @Override
        public HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNumber,
                String permItemId, String fieldKey) {
            return new HasPermOrgResult(false, new ArrayList<>(PERM_ORGS.getOrDefault(userId, Collections.emptySet())));
        }
    }
}
