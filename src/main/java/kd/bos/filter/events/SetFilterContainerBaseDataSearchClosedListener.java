/*
 * Listener that a filter container calls while it builds its client config, to name base data
 * fields without type-ahead search.
 */
package kd.bos.filter.events;

/**
 * Called while the filter panel builds its client config, to name fields without type-ahead search.
 */
public interface SetFilterContainerBaseDataSearchClosedListener {
    void setFilterContainerBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent event);
}
