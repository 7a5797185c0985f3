package kd.bos.list.events;

/**
 * The user went back from a user list.
 */
public class BackPressedEvent extends ListSelectedEvent {

    public BackPressedEvent(Object source) {
        super(source);
    }
}
