package kd.bos.filter.events;

/**
 * Called when the filter panel is expanded or collapsed.
 */
public interface ExpandListener {
    void expand(ExpandEvent event);
}
