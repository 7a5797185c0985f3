package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Plugin of a list form: receives the list's events from its ListViewPluginProxy.
 */
public interface IListPlugin extends IFormPlugin {

    /**
     * The filter panel bound to the list was searched; the list rebinds after this call.
     */
    default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }
}
