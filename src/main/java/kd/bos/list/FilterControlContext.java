/*
 * The filter panel's part of the context a filter container shares with its list: whether the
 * client asked for a search on load, which the container sets from the client state.
 */
package kd.bos.list;

/**
 * Filter-panel part of a list's shared context: whether the client asked for a search on load.
 */
public class FilterControlContext {

    private boolean triggerSearch;

    public void setTriggerSearch(boolean triggerSearch) {
        this.triggerSearch = triggerSearch;
    }
}
