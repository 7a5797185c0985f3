package kd.bos.list.events;

/**
 * Listener of clicks on the rows of a list.
 */
public interface ListRowClickListener {

    void listRowClick(ListRowClickEvent evt);
}
