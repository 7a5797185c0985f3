/*
 * The argument of the listRowClick callback of list plugins, which
 * AbstractListViewPluginProxy.fireListRowClick passes on. It carries nothing, and nothing in this
 * slice raises it.
 */
package kd.bos.list.events;

/**
 * A row of the list was clicked.
 */
public class ListRowClickEvent {
}
