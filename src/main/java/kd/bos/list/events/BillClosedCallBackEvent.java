/*
 * The argument of the billClosedCallBack callback of list plugins, which
 * AbstractListViewPluginProxy.fireBillClosedCallBack passes on. It carries nothing, and nothing in
 * this slice raises it.
 */
package kd.bos.list.events;

/**
 * A bill opened from the list was closed.
 */
public class BillClosedCallBackEvent {
}
