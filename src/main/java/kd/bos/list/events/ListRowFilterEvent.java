/*
 * The event BillListHeaderFilterParser raises when the user filters a list column by its header:
 * listeners read the condition and may add conditions of their own.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the user filters a list column by its header: listeners read the condition and may
 * add conditions of their own to the collection.
 */
@SdkPublic
public class ListRowFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient ListColumnFilter listColumnFilter;
    private final transient ListColumnFilterCollection listColumnFilterCollection = new ListColumnFilterCollection();

    public ListRowFilterEvent(Object source, ListColumnFilter listColumnFilter) {
        super(source);
        this.listColumnFilter = listColumnFilter;
    }

    public ListColumnFilter getListColumnFilter() {
        return listColumnFilter;
    }

    public ListColumnFilterCollection getListColumnFilterCollection() {
        return listColumnFilterCollection;
    }
}
