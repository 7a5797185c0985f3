/*
 * Base tree-list view that pairs a left TreeView with a bill list view. initialize stores both and
 * registers this object as the tree's click listener. treeNodeClick then sets the tree model's
 * current node, forwards the event to listeners added through addTreeNodeClickListener, and
 * expands the node when the model asks for click expansion. treeModel is never assigned here, so a
 * subclass must set it before any click arrives; refresh, refreshTreeView and
 * refreshTreeNode(String, boolean) are empty hooks.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 树列表视图基类,树列表结构为分组树＋单据列表
 *
 */
@SdkPublic
public class AbstractTreeListView implements ITreeListView, TreeNodeClickListener {

    /**
     * 列表树视图左边树节点数据模型
     */
    protected ITreeModel treeModel;

    /**
     * 树列表视图
     */
    protected IListView view;


    /**
     * 分组树视图
     */
    protected TreeView treeview;
    /**
     * 树列表树的根节点
     */
    protected TreeNode root;

    /**
     * Called in the order they were added; the same listener added twice is notified twice.
     */
    private List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<TreeNodeClickListener>();

    public void addTreeNodeClickListener(TreeNodeClickListener treeNodeClickListener) {
        treeNodeClickListeners.add(treeNodeClickListener);
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    /**
     * TreeList的初始化
     *
     * @param view 树列表视图
     * @param tv   左侧树视图
     */
    public void initialize(IListView view, TreeView tv) {
        this.view = view;
        this.treeview = tv;
        // Without this registration treeNodeClick is never called and the model's current node
        // stays unchanged.
        tv.addTreeNodeClickListener(this);

    }

    @Override
    public void refresh() {

    }

    /**
     * 刷新左边树视图
     */
    public void refreshTreeView() {

    }

    /**
     * 返回 左边树视图控件.
     */
    @Override
    public TreeView getTreeView() {
        return this.treeview;
    }

    /**
     * 清除列表当前行的缓存
     */
    @ScriptDeprecated
    protected void clearCurrentListSelectdRowCache() {
        IPageCache pageCache = this.view.getService(IPageCache.class);
        // Putting null under this cache key clears the cached selected rows.
        pageCache.put("currentListSelectedRowCollection", null);
    }

    /**
     * 返回树列表视图左边树节点数据模型
     */
    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }


    /**
     * 刷新当前树节点
     *
     * @param nodeId 树的节点标识
     */
    @Override
    public void refreshTreeNode(String nodeId) {
        // Delegates with true, so the bill list refresh is asked for as well.
        refreshTreeNode(nodeId, true);
    }

    /**
     * 刷新当前树节点
     *
     * @param nodeId           树的节点标识
     * @param isRefreshBillList 是否刷新树列表的单据列表
     */
    public void refreshTreeNode(String nodeId, boolean isRefreshBillList) {

    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {

        // 设置当前树节点
        treeModel.setCurrentNodeId(e.getNodeId());
        // 通知已注册的节点点击监听
        for (TreeNodeClickListener treeNodeClickListener : treeNodeClickListeners) {
            treeNodeClickListener.treeNodeClick(e);
        }
        if (treeModel.isNodeClickExpand()) {
            treeview.expand(e.getNodeId().toString());
        }
    }

    /**
     * Unlike treeNodeClick, this does not notify the registered click listeners.
     */
    public void treeNodeDoubleClick(TreeNodeEvent e) {
        // 设置当前树节点
        treeModel.setCurrentNodeId(e.getNodeId());

        // 双击时展开或收起节点
        String nodeId = (String) e.getNodeId();
        TreeNode node = root.getTreeNode(nodeId, 100);
        // When the node is not found, nothing is expanded or collapsed, but the current node id
        // and root are still given to the model.
        if (node != null) {
            // Toggles the view and the node's own expand flag together so they stay in step.
            if (node.isExpend()) {
                treeview.collapse(nodeId);
                node.setExpend(false);
            } else {
                treeview.expand(nodeId);
                node.setExpend(true);
            }
        }

        // Hands the root back to the model so it sees the changed expand flag.
        treeModel.setRoot(root);
    }

    /**
     * 让根节点处于focus状态
     */
    public void focusRootNode() {
        // With no root there is nothing to focus, and the model's current node is left unchanged.
        if (root == null) {
            return;
        }
        treeModel.setCurrentNodeId(root.getId());
        treeview.focusNodeWithoutChildren(root);
    }
}
