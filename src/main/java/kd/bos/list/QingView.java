/*
 * A list grid view hosting a Qing control. It collects list fields from its nested columns and
 * forwards messages and refresh requests to the client control under its own key. Tab, form and
 * homepage actions are handed to QingFormUtil along with the current view.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.qing.IQingControl;
import kd.bos.qing.util.QingFormUtil;

public class QingView
  extends ListGridView
  implements IQingControl, ICloseCallBack
{
  private String entityId;
  
  @SimplePropertyAttribute
  public String getEntityId()
  {
    return this.entityId;
  }
  
  public void setEntityId(String entityId)
  {
    this.entityId = entityId;
  }
  
  /**
   * Fields are collected depth first, in the order the columns are met. The LinkedHashMap keeps
   * that order and keeps one entry per key that addFieldSet uses.
   */
  public List<ListField> getListFields()
  {
    Map<String, ListField> fieldSet = new LinkedHashMap();
    getListFields(fieldSet, this);
    return new ArrayList(fieldSet.values());
  }
  

  private void getListFields(Map<String, ListField> fieldSet, Container parentControl)
  {
    for (Control control : parentControl.getItems())
    {
      // A column adds its own fields and is not searched further; only plain containers are
      // entered recursively. The fourth flag is true only when the view was opened with a
      // ListShowParameter, and the last passes the parent's lookup state.
      if (control instanceof IListColumn)
      {
        ((IListColumn)control).addFieldSet(fieldSet, this.parent.getEntityType(), false, 
          getView().getFormShowParameter() instanceof ListShowParameter, this.parent.isLookUp());
        continue;
      }
      if (control instanceof Container) {
        getListFields(fieldSet, (Container)control);
      }
    }
  }
  

  public void postMessage(IFrameMessage msg)
  {
    // A null message is ignored, so nothing is sent to the client.
    if (msg != null)
    {
      IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
      proxy.invokeControlMethod(getKey(), "postMessage", new Object[] { msg });
    }
  }
  
  public void refresh()
  {
    this.clientViewProxy.invokeControlMethod(getKey(), "refresh", new Object[0]);
  }
  
  public void openUserForm(String params)
  {
    QingFormUtil.openUserForm(params, this.view, this.key);
  }
  
  public void closeTab()
  {
    QingFormUtil.closeTab(this.view);
  }
  

  /**
   * Close callbacks, tab dirty status and edit-publish results are accepted here but do nothing.
   */
  public void closedCallBack(ClosedCallBackEvent e) {}
  

  public void openTab(String params)
  {
    QingFormUtil.openQingIFramePageInTab(params, this.view);
  }
  
  public void openRoleForm(String params)
  {
    QingFormUtil.openRoleForm(params, this.view, this.key);
  }
  
  public void openAppMenuForm()
  {
    QingFormUtil.openAppMenuForm(this.key, this.view);
  }
  

  public void setTabDirtyStatus(String params) {}
  
  public void openAppChooseForm()
  {
    QingFormUtil.openAppChooseForm(getKey(), this.view);
  }
  
  public void addCardToHomepage(String params)
  {
    QingFormUtil.addCardToHomepage(params, this.view);
  }
  
  public void linkageJump(String params)
  {
    QingFormUtil.linkageJump(params, this.view);
  }
  

  public void sendEditPublishResult(String params) {}
  
  public void openNewTabWithFormId(String params)
  {
    QingFormUtil.openNewTabWithFormId(params, this.view);
  }
}
