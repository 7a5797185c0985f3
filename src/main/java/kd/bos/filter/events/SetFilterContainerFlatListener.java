/*
 * Listener that a list's filter container consults, while no flat setting is cached, to choose
 * between the flat and the traditional layout.
 */
package kd.bos.filter.events;

/**
 * Called while the filter panel decides between the flat and the traditional layout.
 */
public interface SetFilterContainerFlatListener {
    void setFilterContainerFlat(SetFilterContainerFlatEvent event);
}
