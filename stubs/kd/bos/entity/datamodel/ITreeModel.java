// Stand-in for the platform's model of a tree list's group tree: its nodes, the current node and the
// group field the nodes come from.
package kd.bos.entity.datamodel;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    TreeNode createRootNode();

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    GroupProp getGroupProp();

    boolean isNodeClickExpand();

    void refreshNode(String nodeId);

    IOperationResult deleteGroup(Object[] groupIds);

    void deleteNode(TreeNode node, boolean deleteData);
}
