/*
 * Listener that a filter container asks, while or-queries are on, whether to keep them; it may
 * clear the flag of the event it gets.
 */
package kd.bos.filter.events;

/**
 * Called while a filter container decides whether conditions may be joined with "or".
 */
public interface CloseQueryByOrListener {
    void setQueryByOr(CloseQueryByOrEvent event);
}
