/*
 * Static field permission checks of a list's filters against the current user's field control
 * rules: a filter field is refused when the user may not read its root field.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * Field permission checks of a list's filters, against the current user's field control rules.
 */
final class ListPermissionService {

    private ListPermissionService() {
    }

    /**
     * A filter field is refused when its root field (customer for customer.name) is among the
     * fields the user may not read on the entity.
     */
    static CheckFilterPermissionResult checkFilterPermission(List<String> filterNames, String bizAppId,
            MainEntityType entityType, Long orgId) {
        Set<String> canNotReadFields = getCanNotReadFields(bizAppId, entityType.getName());
        List<String> refused = new ArrayList<>();
        for (String filterName : filterNames) {
            if (canNotReadFields.contains(filterName.split("\\.")[0])) {
                refused.add(filterName);
            }
        }
        return new CheckFilterPermissionResult(refused);
    }

    /**
     * Fields of the entity the current user may not read, from the permission service.
     */
    static Set<String> getCanNotReadFields(String bizAppId, String entityName) {
        Set<String> fields = new HashSet<>();
        FieldControlRules rules = ServiceFactory.getService(PermissionService.class)
                .getFieldControlRules(RequestContext.get().getCurrUserId(), bizAppId, entityName);
        if (rules != null) {
            for (FieldControlRuleDto dto : rules.getFieldControlRuleDtos()) {
                if (dto.getFieldControlRule() != null) {
                    fields.addAll(dto.getFieldControlRule().getCanNotReadFields());
                }
            }
        }
        return fields;
    }
}
