/*
 * Event object holding only its source, used to signal a select-all on list rows.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListRowSelectAllEvent extends EventObject {
    private static final long serialVersionUID = -2809120637551801715L;
    public ListRowSelectAllEvent(Object source) { super(source); }
}
