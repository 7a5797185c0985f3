/*
 * The event a UserList sends its ListSelectedListeners when the user ends the selection, with the
 * selected rows as data.
 */
package kd.bos.list.events;

/**
 * The user ended the selection of a user list; the data are the selected rows.
 */
public class EndSelectEvent extends ListSelectedEvent {

    public EndSelectEvent(Object source) {
        super(source);
    }
}
