/*
 * A list control that turns client selection events into typed events and passes each one to every
 * registered listener, in the order they were added.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class UserList
  extends AbstractList
{
  private List<ListSelectedListener> listeners = new ArrayList();
  
  public void addListSelectedListener(ListSelectedListener listener)
  {
    // Listeners are never removed, and a listener added twice hears each event twice.
    this.listeners.add(listener);
  }
  
  @ScriptDeprecated
  public void itemSelect(Object params)
  {
    ItemSelectEvent evt = new ItemSelectEvent(this);
    evt.setData(params);
    for (ListSelectedListener l : this.listeners) {
      l.itemSelect(evt);
    }
  }
  
  @ScriptDeprecated
  public void backPressed(Object params)
  {
    BackPressedEvent evt = new BackPressedEvent(this);
    evt.setData(params);
    for (ListSelectedListener l : this.listeners) {
      l.backPressed(evt);
    }
  }
  
  @ScriptDeprecated
  public void endSelect(List<Object> params)
  {
    EndSelectEvent evt = new EndSelectEvent(this);
    // An empty params list sends the event with no data set. Otherwise the ids are first converted
    // into selected rows.
    if (!params.isEmpty())
    {
      ListSelectedRowCollection listSelectedRows = getSelectedRows(params);
      evt.setData(listSelectedRows);
    }
    for (ListSelectedListener l : this.listeners) {
      l.endSelect(evt);
    }
  }
  
  public void getLookUpList(String queryKey)
  {
    // The query key reaches listeners as the data of a query event.
    QueryListEvent evt = new QueryListEvent(this);
    evt.setData(queryKey);
    for (ListSelectedListener l : this.listeners) {
      l.query(evt);
    }
  }
}
