/*
 * Base of the events a UserList sends its ListSelectedListeners; it carries the data the client
 * sent with the event.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * Base of the selection events of a user list: the data the client sent with the event.
 */
public class ListSelectedEvent extends EventObject {

    private Object data;

    public ListSelectedEvent(Object source) {
        super(source);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
