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
