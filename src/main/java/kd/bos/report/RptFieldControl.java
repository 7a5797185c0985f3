/*
 * Answers whether the current user may read a report field. The fields the user cannot read are
 * fetched once, when the control is made, from the permission service's field control rules for
 * the report form's entity; without any rule every field is readable. A key such as
 * "customer.name" is checked both as a whole and by its first part, ignoring case.
 */
package kd.bos.report;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * Field read rights of a report list.
 */
public class RptFieldControl {

    private final Set<String> canNotReadFields = new HashSet<>();

    public RptFieldControl(ReportList reportList) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        FieldControlRules rules = permissionService.getFieldControlRules(RequestContext.get().getCurrUserId(),
                reportList.getView().getFormShowParameter().getAppId(), reportList.getView().getEntityId());
        if (rules != null) {
            for (FieldControlRuleDto dto : rules.getFieldControlRuleDtos()) {
                FieldControlRule rule = dto.getFieldControlRule();
                if (rule != null) {
                    for (String field : rule.getCanNotReadFields()) {
                        canNotReadFields.add(field.toLowerCase());
                    }
                }
            }
        }
    }

    public boolean hasReadFieldRight(String colKey) {
        if (colKey == null || canNotReadFields.isEmpty()) {
            return true;
        }
        String key = colKey.toLowerCase();
        int dot = key.indexOf('.');
        return !canNotReadFields.contains(key) && (dot < 0 || !canNotReadFields.contains(key.substring(0, dot)));
    }
}
