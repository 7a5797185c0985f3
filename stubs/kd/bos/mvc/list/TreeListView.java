// Stand-in for the platform's tree list view: sends the model's tree to the tree control, and a
// refreshed node with the list's rows again.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.AbstractTreeListView;

public class TreeListView extends AbstractTreeListView {
    public TreeListView(ITreeModel treeModel) {
        this.treeModel = treeModel;
    }

    @Override
    public void refresh() {
        root = treeModel.getRoot();
        treeview.deleteAllNodes();
        treeview.addNode(root);
    }

    @Override
    public void refreshTreeNode(String nodeId, boolean isRefreshBillList) {
        TreeNode node = root.getTreeNode(nodeId);
        if (node != null) {
            treeview.updateNode(node);
        }
        if (isRefreshBillList) {
            ((ListView) view).getBillList().refresh();
        }
    }
}
