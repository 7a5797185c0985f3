/*
 * Listener of a UserList: told when an item is selected, the user goes back or ends the selection,
 * and when the list asks for its rows.
 */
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
