/*
 * The event in which listeners of a list's filter container may turn on the flat (tiled) layout by
 * setting newFilter.
 */
package kd.bos.filter.events;

import java.util.EventObject;

/**
 * Lets listeners turn on the flat (tiled) layout of the filter panel.
 */
public class SetFilterContainerFlatEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean newFilter;

    public SetFilterContainerFlatEvent(Object source) {
        super(source);
    }

    public boolean isNewFilter() {
        return newFilter;
    }

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }
}
