package kd.bos.list.events;

/**
 * An item of a user list was selected.
 */
public class ItemSelectEvent extends ListSelectedEvent {

    public ItemSelectEvent(Object source) {
        super(source);
    }
}
