/*
 * Listener of a filter container that is told when the panel is expanded or collapsed.
 */
package kd.bos.filter.events;

/**
 * Called when the filter panel is expanded or collapsed.
 */
public interface ExpandListener {
    void expand(ExpandEvent event);
}
