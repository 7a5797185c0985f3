/*
 * The event a UserList sends its ListSelectedListeners when the user selects an item, with the data
 * the client sent.
 */
package kd.bos.list.events;

/**
 * An item of a user list was selected.
 */
public class ItemSelectEvent extends ListSelectedEvent {

    public ItemSelectEvent(Object source) {
        super(source);
    }
}
