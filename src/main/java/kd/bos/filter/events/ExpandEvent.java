/*
 * The event a filter container sends its ExpandListeners when the panel is expanded or collapsed.
 */
package kd.bos.filter.events;

import java.util.EventObject;

/**
 * Tells whether the filter panel was expanded or collapsed.
 */
public class ExpandEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final boolean expand;

    public ExpandEvent(Object source, boolean expand) {
        super(source);
        this.expand = expand;
    }

    public boolean isExpand() {
        return expand;
    }
}
