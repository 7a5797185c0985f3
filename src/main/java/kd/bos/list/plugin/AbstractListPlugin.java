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
        addItemClickListeners(AbstractListViewPluginProxy.TOOLBARID);
    }

    /**
     * Listens to the item clicks of the toolbar with that key; a page without it is left alone.
     */
    public void addItemClickListeners(String key) {
        Toolbar toolbar = getView().getControl(key);
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
    }
}
