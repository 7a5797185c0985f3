/*
 * The argument of the setCellsData callback of list plugins, which
 * AbstractListViewPluginProxy.fireSetCellsData passes on. It carries nothing, and nothing in this
 * slice raises it.
 */
package kd.bos.list.events;

/**
 * The list's cells are being filled.
 */
public class SetCellsDataEvent {
}
