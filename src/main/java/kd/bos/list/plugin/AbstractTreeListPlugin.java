/*
 * Base list plugin for lists with a tree panel. It resolves the tree list view and its tree model
 * from the host view once, caches them, and makes sure the tree has a root before use. Before a
 * bill is opened from the list, it turns the current node into parameters for that bill. Most tree
 * and search callbacks are empty hooks for subclasses, and buildTreeListFilter delegates to
 * nodeClickFilter, so a subclass only has to return a QFilter. beforeShowBill reads the cached
 * model field directly, so it only acts after getTreeModel, initializeTree or initTreeToolbar has
 * run.
 */
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AbstractTreeListPlugin
  extends AbstractListPlugin
  implements ITreeListPlugin, SearchEnterListener
{
  /**
   * Stays null when the host view is not an IListView and setTreeListView is never called.
   */
  protected ITreeListView treeListView;
  private ITreeModel treeModel;
  
  /**
   * The tree view is looked up from the list view only while the field is null; a value passed to
   * setTreeListView is returned as is.
   */
  public ITreeListView getTreeListView() {
    if ((this.treeListView == null) && ((getView() instanceof IListView))) {
      this.treeListView = ((IListView)getView()).getTreeListView();
    }
    return this.treeListView;
  }
  
  public void initialize()
  {
    super.initialize();
    // Called for its side effect of filling treeListView early, so subclasses can use the
    // protected field directly.
    getTreeListView();
  }
  
  public void registerListener(EventObject e)
  {
    super.registerListener(e);
    // Hooks the Enter key of the search box with key searchap to search(); forms without that
    // control get no listener.
    Search search = 
      getView().getControl("searchap");
    if (search != null) {
      search.addEnterListener(this);
    }
  }
  
  public void setTreeListView(ITreeListView treeListView) {
    this.treeListView = treeListView;
  }
  
  /**
   * Cached after the first call, which requires getTreeListView to return a view.
   */
  protected ITreeModel getTreeModel() {
    if (this.treeModel == null) {
      this.treeModel = getTreeListView().getTreeModel();
    }
    return this.treeModel;
  }
  
  public void initializeTree(EventObject e) {
    ITreeModel model = getTreeModel();
    // A root is created and selected only when the model has none, so repeated initialization
    // keeps the existing tree and current node.
    if (null == model.getRoot()) {
      TreeNode root = model.createRootNode();

      model.setRoot(root);
      model.setCurrentNodeId(root.getId());
    }
  }
  
  public void initTreeToolbar(EventObject e) {
    // Unlike getTreeModel, this always reloads the cached model from the view.
    this.treeModel = getTreeListView().getTreeModel();
    GroupProp prop = this.treeModel.getGroupProp();
    // The node buttons and the search box are made visible only when grouping is not by a
    // ParentBasedataProp; otherwise their visibility is left unchanged here.
    if (!(prop instanceof ParentBasedataProp)) {
      getView().setVisible(Boolean.valueOf(true), new String[] { "btnnew", "btnedit", "btndel", "searchap" });
    }
  }
  
  public void treeToolbarClick(EventObject evt)
  {
  }
  
  public void setCustomerParam()
  {
  }
  
  public void beforeBuildTreeNode(BeforeBuildTreeNodeEvent evt)
  {
  }
  
  public void expendTreeNode(TreeNodeEvent evt) {
    String nodeId = (String)evt.getNodeId();
    // Searches from the root for the expanded node, passing 20 as the second argument, and hands
    // the found node back through the event.
    TreeNode node = 
      getTreeListView().getTreeModel().getRoot().getTreeNode(nodeId, 20);
    evt.setExpandedNode(node);
  }
  
  public void refreshNode(RefreshNodeEvent evt)
  {
  }
  
  public void beforeTreeNodeClick(BeforeTreeNodeClickEvent evt)
  {
  }
  
  public void treeNodeClick(TreeNodeEvent evt)
  {
  }
  
  public void buildTreeListFilter(BuildTreeListFilterEvent e)
  {
    // A non-null filter is added and the event is cancelled; with null the event passes through
    // untouched.
    QFilter filter = nodeClickFilter();
    if (filter != null) {
      e.addQFilter(filter);
      e.setCancel(true);
    }
  }
  
  /**
   * Hook for the filter of the clicked node; the default null leaves buildTreeListFilter inert.
   */
  protected QFilter nodeClickFilter()
  {
    return null;
  }
  
  public void beforeShowBill(BeforeShowBillFormEvent e)
  {
    // For a new bill, the grouping property name and the selected node id are passed under
    // tree_parent_id, unless nothing or the root is selected. For example, with current node
    // "1001" and root "0", key is the group property name and value is "1001".
    if ((this.treeModel != null) && (this.treeModel.getGroupProp() != null))
      if (e.getParameter().getStatus() == OperationStatus.ADDNEW) { Object currNodeId;

        currNodeId = this.treeModel.getCurrentNodeId();
        if ((currNodeId != null) && (currNodeId.toString().compareTo(this.treeModel.getRoot().getId()) != 0)) {
          Map parent = new HashMap();
          parent.put("key", this.treeModel.getGroupProp().getName());
          parent.put("value", this.treeModel.getCurrentNodeId());

          e.getParameter().setCustomParam("tree_parent_id", parent);
        }
      } else if (e.getParameter().getStatus() == OperationStatus.EDIT) { Object currNodeId;

        // For editing, the bill's primary key is looked up as a tree node; if no node matches, no
        // parameter is set.
        TreeNode node = 
          this.treeModel.getRoot().getTreeNode(e
          .getParameter().getPkId().toString());
        if (node == null) {
          return;
        }
        currNodeId = node.getId();
        // Uses the same root exclusion as for new bills, but sends the node's own id under
        // tree_curr_id.
        if ((currNodeId != null) && (currNodeId.toString().compareTo(this.treeModel.getRoot().getId()) != 0)) {
          Map parent = new HashMap();
          parent.put("key", this.treeModel.getGroupProp().getName());
          parent.put("value", currNodeId);

          e.getParameter().setCustomParam("tree_curr_id", parent);
        }
      }
  }
  
  public void search(SearchEnterEvent evt)
  {
  }
}
