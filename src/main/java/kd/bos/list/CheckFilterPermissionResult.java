/*
 * The result of the field permission check that BillListHeaderFilterParser runs on the fields a
 * header filter selects: the fields the user may not read, none meaning the filter is allowed.
 */
package kd.bos.list;

import java.util.List;

/**
 * Whether the user may read every field a filter selects, and the fields they may not.
 */
class CheckFilterPermissionResult {

    private final List<String> hasNotFieldPermissionFields;

    CheckFilterPermissionResult(List<String> hasNotFieldPermissionFields) {
        this.hasNotFieldPermissionFields = hasNotFieldPermissionFields;
    }

    boolean isHasFieldPermission() {
        return hasNotFieldPermissionFields.isEmpty();
    }

    List<String> getHasNotFieldPermissionFields() {
        return hasNotFieldPermissionFields;
    }
}
