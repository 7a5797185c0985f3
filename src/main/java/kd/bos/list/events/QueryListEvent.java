/*
 * The event in which a UserList asks its ListSelectedListeners for its rows; the data is the query
 * key.
 */
package kd.bos.list.events;

/**
 * A user list asks for its rows; the data are the query key.
 */
public class QueryListEvent extends ListSelectedEvent {

    public QueryListEvent(Object source) {
        super(source);
    }
}
