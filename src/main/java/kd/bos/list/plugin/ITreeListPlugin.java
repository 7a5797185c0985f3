/*
 * A plugin of a list with a group tree beside it, which the list view calls while it builds the
 * tree and when the user works with its nodes and toolbar.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;

/**
 * Plugin of a list with a group tree beside it: the list view calls these while it builds the tree
 * and when the user works with its nodes and toolbar.
 */
public interface ITreeListPlugin extends IListPlugin {

    /**
     * The tree is being built; the plugin makes sure the model has a root.
     */
    void initializeTree(EventObject e);

    /**
     * The tree's toolbar (new, edit and delete group, search box) is being set up.
     */
    void initTreeToolbar(EventObject e);

    /**
     * A button of the tree's toolbar was clicked; the event's source is the button.
     */
    void treeToolbarClick(EventObject e);

    void setCustomerParam();

    void beforeBuildTreeNode(BeforeBuildTreeNodeEvent e);

    /**
     * A node is being expanded; the plugin hands the node to expand back through the event.
     */
    void expendTreeNode(TreeNodeEvent e);

    void refreshNode(RefreshNodeEvent e);

    void beforeTreeNodeClick(BeforeTreeNodeClickEvent e);

    /**
     * A node was clicked and is now the model's current node.
     */
    void treeNodeClick(TreeNodeEvent e);

    /**
     * The list rebinds for the current node: the plugin may give the filter of the node's rows and
     * cancel the event, so that the view adds no node filter of its own.
     */
    void buildTreeListFilter(BuildTreeListFilterEvent e);
}
