/*
 * The plugin proxy of a list form: it hands list events to the page's list plugins that override
 * the callback, and adds the filter container's search click to those of
 * AbstractListViewPluginProxy.
 */
package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Plugin proxy of a list form: hands list events to the page's list plugins, in registration
 * order, skipping plugins that do not override the callback.
 */
public class ListViewPluginProxy extends AbstractListViewPluginProxy {

    public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
        for (IFormPlugin plugin : plugIns) {
            if (plugin instanceof IListPlugin && isNotOverride(plugin.getClass(), "filterContainerSearchClick",
                    FilterContainerSearchClickArgs.class)) {
                ((IListPlugin) plugin).filterContainerSearchClick(args);
            }
        }
    }
}
