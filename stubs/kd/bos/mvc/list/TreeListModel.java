// Stand-in for the platform's tree list model: the group tree built from the group entity's rows in
// the store (each under its parent, ordered by long number), the current node, and group deletion.
package kd.bos.mvc.list;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;

public class TreeListModel implements ITreeModel {
    private static final String ROOT_ID = "0";

    private final GroupProp groupProp;
    private TreeNode root;
    private Object currentNodeId;

    public TreeListModel(GroupProp groupProp) {
        this.groupProp = groupProp;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public TreeNode createRootNode() {
        return loadTree();
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        this.currentNodeId = nodeId;
    }

    @Override
    public GroupProp getGroupProp() {
        return groupProp;
    }

    @Override
    public boolean isNodeClickExpand() {
        return false;
    }

    // The node takes its text, long number and children from the store again.
    @Override
    public void refreshNode(String nodeId) {
        TreeNode node = root.getTreeNode(nodeId);
        TreeNode fresh = loadTree().getTreeNode(nodeId);
        if (node != null && fresh != null) {
            node.setText(fresh.getText());
            node.setLongNumber(fresh.getLongNumber());
            node.setChildren(fresh.getChildren());
        }
    }

    @Override
    public IOperationResult deleteGroup(Object[] groupIds) {
        return new Delete().execute(groupProp.getBaseEntityId(), Arrays.asList(groupIds));
    }

    @Override
    public void deleteNode(TreeNode node, boolean deleteData) {
        TreeNode parent = root.getTreeNode(node.getParentid());
        if (parent != null && parent.getChildren() != null) {
            parent.getChildren().remove(node);
        }
        if (deleteData) {
            deleteGroup(new Object[]{node.getId()});
        }
    }

    private TreeNode loadTree() {
        TreeNode tree = new TreeNode("", ROOT_ID, groupProp.getEntityType().getDisplayName().getLocaleValue());
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        for (DynamicObject row : ORM.create().query(groupProp.getBaseEntityId(), "id,name,longnumber,parent.id", null, "longnumber")) {
            Object parentId = row.get("parent.id");
            TreeNode node = new TreeNode(parentId == null ? ROOT_ID : parentId.toString(), row.getString("id"), row.getString("name"));
            node.setLongNumber(row.getString("longnumber"));
            nodes.put(node.getId(), node);
        }
        for (TreeNode node : nodes.values()) {
            nodes.getOrDefault(node.getParentid(), tree).addChild(node);
        }
        return tree;
    }
}
