// Stand-in for the platform's permission service: a user cannot read a field only when the start denies it.
package kd.bos.permission.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface PermissionService {
    FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber);

    public static class StandIn implements PermissionService {
        private static final Map<String, Set<String>> CAN_NOT_READ = new ConcurrentHashMap<>();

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
    }
}
