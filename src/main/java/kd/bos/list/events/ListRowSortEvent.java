/*
 * Event object holding only its source, used to signal a sort of list rows.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListRowSortEvent extends EventObject {
    private static final long serialVersionUID = 6791179750275175126L;
    public ListRowSortEvent(Object source) { super(source); }
}
