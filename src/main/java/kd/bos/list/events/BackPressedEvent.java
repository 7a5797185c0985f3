/*
 * The event a UserList sends its ListSelectedListeners when the user goes back from the list, with
 * the data the client sent.
 */
package kd.bos.list.events;

/**
 * The user went back from a user list.
 */
public class BackPressedEvent extends ListSelectedEvent {

    public BackPressedEvent(Object source) {
        super(source);
    }
}
