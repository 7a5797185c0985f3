/*
 * The event a filter container passes to its CloseQueryByOrListeners while or-queries are on; it
 * carries the flag the listeners may switch off.
 */
package kd.bos.filter.events;

import java.util.EventObject;

/**
 * Lets listeners keep or switch off the and/or query mode of a filter container.
 */
public class CloseQueryByOrEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean queryByOr;

    public CloseQueryByOrEvent(Object source) {
        super(source);
    }

    public boolean isQueryByOr() {
        return queryByOr;
    }

    public void setQueryByOr(boolean queryByOr) {
        this.queryByOr = queryByOr;
    }
}
