/*
 * The group tree of a tree list: the tree control beside the list, the model of its nodes and the
 * calls that send the tree or one node to the client again.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

/**
 * The group tree of a tree list: the tree control beside the list and the model of its nodes.
 */
public interface ITreeListView {

    ITreeModel getTreeModel();

    TreeView getTreeView();

    /**
     * Sends the whole tree to the client again.
     */
    void refresh();

    /**
     * Sends one node, as the model now holds it, to the client again and rebinds the list.
     */
    void refreshTreeNode(String nodeId);
}
