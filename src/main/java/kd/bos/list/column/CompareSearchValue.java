/*
 * The search input that BillListHeaderFilterParser sends a column service for a header filter of a
 * service-served list column: the column kind, entity and values, plus the compare type the user
 * chose.
 */
package kd.bos.list.column;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * The search input of an enhanced list column's header filter: besides the column kind, entity and
 * values, the compare type the user chose.
 */
@SdkPublic
public class CompareSearchValue extends ComboSearchValue {

    private static final long serialVersionUID = 1L;

    private final String compareId;

    public CompareSearchValue(ListColumnMeta listColumnMeta, String entityId, String compareId, List<String> values) {
        super(listColumnMeta, entityId, values);
        this.compareId = compareId;
    }

    public String getCompareId() {
        return compareId;
    }
}
