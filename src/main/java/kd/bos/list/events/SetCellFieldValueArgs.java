/*
 * The argument of the setCellFieldValue callback of list plugins, which
 * AbstractListViewPluginProxy.fireCellFieldValue passes on. It carries nothing, and nothing in this
 * slice raises it.
 */
package kd.bos.list.events;

/**
 * A list cell's value is being set.
 */
public class SetCellFieldValueArgs {
}
