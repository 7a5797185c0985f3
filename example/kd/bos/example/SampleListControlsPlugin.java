/*
 * Listens, once registerListener runs, to the page's user list under "userlistap" and its business
 * list under "bizcustomlistap"; the page must hold controls of those classes under those keys.
 * Each list event is answered with a message naming the event and its data as JSON, and item
 * clicks are reported by item and operation key. A "delete" operation is refused before the click
 * happens.
 */
package kd.bos.example;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BizCustomList;
import kd.bos.list.UserList;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;

/**
 * A business plugin of the tree list page that listens to its user list and business list and
 * shows what each event brought. It refuses the business list's "delete" in beforeItemClick.
 */
public class SampleListControlsPlugin extends AbstractFormPlugin implements ListSelectedListener, ItemClickListener {

    /**
     * Both controls are reached by key and cast, so the listeners are only attached if those keys
     * give a user list and a business list.
     */
    @Override
    public void registerListener(EventObject e) {
        ((UserList) getView().getControl("userlistap")).addListSelectedListener(this);
        ((BizCustomList) getView().getControl("bizcustomlistap")).addCustomListListener(this);
    }

    private void show(String event, ListSelectedEvent evt) {
        getView().showMessage(event + " " + JSON.toJSONString(evt.getData()));
    }

    @Override
    public void itemSelect(ItemSelectEvent evt) {
        show("itemSelect", evt);
    }

    @Override
    public void backPressed(BackPressedEvent evt) {
        show("backPressed", evt);
    }

    @Override
    public void endSelect(EndSelectEvent evt) {
        show("endSelect", evt);
    }

    @Override
    public void query(QueryListEvent evt) {
        show("query", evt);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Any other operation key sets cancel to false; the message is shown either way, so a
        // refused delete is still reported.
        evt.setCancel("delete".equals(evt.getOperationKey()));
        getView().showMessage("beforeItemClick " + evt.getItemKey() + " " + evt.getOperationKey());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        getView().showMessage("itemClick " + evt.getItemKey() + " " + evt.getOperationKey());
    }
}
