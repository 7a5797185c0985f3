package kd.bos.list.events;

/**
 * Listener of the selection events of a user list.
 */
public interface ListSelectedListener {

    void itemSelect(ItemSelectEvent evt);

    void backPressed(BackPressedEvent evt);

    void endSelect(EndSelectEvent evt);

    void query(QueryListEvent evt);
}
