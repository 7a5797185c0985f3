// Stand-in for the platform's tree node: id, parent id, text and children.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TreeNode implements Serializable {
    private String id;
    private String parentid;
    private String text;
    private Object data;
    private boolean isOpened;
    private boolean expend;
    private String longNumber;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public List<TreeNode> getChildPathNodes(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            List<TreeNode> path = new ArrayList<>();
            path.add(this);
            return path;
        }
        if (children != null) {
            for (TreeNode child : children) {
                List<TreeNode> path = child.getChildPathNodes(nodeId);
                if (path != null) {
                    path.add(0, this);
                    return path;
                }
            }
        }
        return null;
    }

    public TreeNode getTreeNode(String nodeId, int depth) {
        List<TreeNode> path = getChildPathNodes(nodeId);
        return path == null ? null : path.get(path.size() - 1);
    }

    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    // Depth first from this node: each node is handed to the loader, then kept if its text contains
    // the searched text, then its children are walked, down to the given depth.
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> found, String searchText, Consumer<TreeNode> loader, int depth) {
        loader.accept(this);
        if (text != null && text.contains(searchText)) {
            found.add(this);
        }
        if (children != null && depth > 0) {
            for (TreeNode child : children) {
                child.getTreeNodeListByText(found, searchText, loader, depth - 1);
            }
        }
        return found;
    }
}
