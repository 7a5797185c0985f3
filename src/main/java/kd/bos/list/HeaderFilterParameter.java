/*
 * What BillListHeaderFilterParser found while building a list's header filter: the fields the
 * filter selects, those compared with a negative compare type, the permission check on them and the
 * captions of the columns the user may not read.
 */
package kd.bos.list;

import java.util.Set;

/**
 * What building a list's header filter found: the fields the filter selects (and those it
 * compares with a negative compare type), the field permission check on them, and the captions
 * of the columns the user may not read.
 */
class HeaderFilterParameter {

    private final Set<String> selectFields;
    private final Set<String> selectFieldsWithNotCompare;
    private final CheckFilterPermissionResult checkFilterPermissionResult;
    private final Set<String> cannotReadFilterNames;

    HeaderFilterParameter(Set<String> selectFields, Set<String> selectFieldsWithNotCompare,
            CheckFilterPermissionResult checkFilterPermissionResult, Set<String> cannotReadFilterNames) {
        this.selectFields = selectFields;
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
        this.checkFilterPermissionResult = checkFilterPermissionResult;
        this.cannotReadFilterNames = cannotReadFilterNames;
    }

    Set<String> getSelectFields() {
        return selectFields;
    }

    Set<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    CheckFilterPermissionResult getCheckFilterPermissionResult() {
        return checkFilterPermissionResult;
    }

    Set<String> getCannotReadFilterNames() {
        return cannotReadFilterNames;
    }
}
