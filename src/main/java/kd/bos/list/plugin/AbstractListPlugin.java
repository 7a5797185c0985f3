/*
 * Base of list plugins: a form plugin that gets the list's events from the list view's plugin proxy
 * and listens to the item clicks of the list's toolbar.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Base of list plugins: a form plugin that gets the list's events from the list view's proxy and
 * the item clicks of the list's toolbar.
 */
public class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin, ItemClickListener {

    /**
     * Registers the plugin for the item clicks of the list's toolbar.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = getView().getControl(AbstractListViewPluginProxy.TOOLBARID);
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
    }

    /**
     * The list view hands its plugins the key of the list's toolbar once they are registered
     * (fireToolbarItemClick), for a plugin to listen to more item clicks; the toolbar's own clicks
     * reach every list plugin already.
     */
    public void addItemClickListeners(String key) {
    }
}
