package kd.bos.list.events;

/**
 * A bill opened from the list was closed.
 */
public class BillClosedCallBackEvent {
}
