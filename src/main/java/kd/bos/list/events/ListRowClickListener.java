/*
 * Listener of clicks on the rows of a list; AbstractListViewPluginProxy.fireListRowClick calls the
 * list plugins that implement it.
 */
package kd.bos.list.events;

/**
 * Listener of clicks on the rows of a list.
 */
public interface ListRowClickListener {

    void listRowClick(ListRowClickEvent evt);
}
