// Stand-in for the platform's tree control: sends node changes to the client and fires click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * Every client call here goes through clientViewProxy, which stays null until setView gets a
 * non-null view, so these calls throw a NullPointerException before then.
 */
public class TreeView extends Control {
    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    public void deleteAllNodes() {
        clientViewProxy.invokeControlMethod(getKey(), "deleteAllNodes");
    }

    public void addNodes(List<TreeNode> nodes) {
        clientViewProxy.invokeControlMethod(getKey(), "addNodes", nodes);
    }

    public void addNode(TreeNode node) {
        clientViewProxy.invokeControlMethod(getKey(), "addNode", node);
    }

    public void focusNode(TreeNode node) {
        clientViewProxy.invokeControlMethod(getKey(), "focusNode", node);
    }

    public void treeNodeClick(String parentId, String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener listener : treeNodeClickListeners) {
            listener.treeNodeClick(e);
        }
    }

    public void treeNodeDoubleClick(String parentId, String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener listener : treeNodeClickListeners) {
            listener.treeNodeDoubleClick(e);
        }
    }

    public void expand(String nodeId) {
        clientViewProxy.invokeControlMethod(getKey(), "expand", nodeId);
    }

    public void collapse(String nodeId) {
        clientViewProxy.invokeControlMethod(getKey(), "collapse", nodeId);
    }

    public void updateNode(TreeNode node) {
        clientViewProxy.invokeControlMethod(getKey(), "updateNode", node);
    }

    public void showNode(String nodeId) {
        clientViewProxy.invokeControlMethod(getKey(), "showNode", nodeId);
    }

    public void focusNodeWithoutChildren(TreeNode node) {
        clientViewProxy.invokeControlMethod(getKey(), "focusNodeWithoutChildren", node.getId());
    }
}
