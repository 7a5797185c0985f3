/*
 * The argument of the billClosedCallBack callback of list plugins, which BillList raises through
 * AbstractListViewPluginProxy.fireBillClosedCallBack when a bill it opened is closed. It carries
 * nothing.
 */
package kd.bos.list.events;

/**
 * A bill opened from the list was closed.
 */
public class BillClosedCallBackEvent {
}
