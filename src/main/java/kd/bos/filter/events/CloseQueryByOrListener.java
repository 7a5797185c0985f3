package kd.bos.filter.events;

/**
 * Called while a filter container decides whether conditions may be joined with "or".
 */
public interface CloseQueryByOrListener {
    void setQueryByOr(CloseQueryByOrEvent event);
}
