/*
 * The field rules a list column is built with: the fields the user cannot read, the black-listed
 * fields and whether the list runs in single-organization mode.
 */
package kd.bos.list;

import java.util.List;
import java.util.Set;

/**
 * Field rules a list column is built with: the fields the user cannot read, the black-listed
 * fields and whether the list runs in single-organization mode.
 */
public class ListColumnContext {

    private final Set<String> canNotReadFields;
    private final List<String> blackFields;
    private final boolean singleOrgMode;

    public ListColumnContext(Set<String> canNotReadFields, List<String> blackFields, boolean singleOrgMode) {
        this.canNotReadFields = canNotReadFields;
        this.blackFields = blackFields;
        this.singleOrgMode = singleOrgMode;
    }

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public List<String> getBlackFields() {
        return blackFields;
    }

    public boolean isSingleOrgMode() {
        return singleOrgMode;
    }
}
