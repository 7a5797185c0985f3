/*
 * A tree control for reports. It creates its report tree model on first use, loads that model's
 * flat node list, and links it into a tree by parent id before display. showData replaces every
 * node in the control. It then selects and clicks either the first leaf or the first root,
 * depending on LeafNodeQuery, so that node's data is queried. getTreeNode rebuilds the same
 * structure and searches it for a node by id. submitTask and close forward to the same lazily
 * created model.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.IReportTreeModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.TreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.sdk.annotation.SdkPublic;

//CHECKSTYLE:OFF
@SdkPublic
public class ReportTree extends TreeView {

    private String BaseEntityId;
    private String ReportPlugin;
    private AbstractReportTreeModel repotModel;
    /**
     * Defaults to true, matching the DefaultValueAttribute on its getter.
     */
    private boolean LeafNodeQuery = true;

    @SimplePropertyAttribute
    public String getBaseEntityId() {
        return BaseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        BaseEntityId = baseEntityId;
    }

    @SimplePropertyAttribute
    public String getReportPlugin() {
        return ReportPlugin;
    }

    public void setReportPlugin(String reportPlugin) {
        ReportPlugin = reportPlugin;
    }

    @SimplePropertyAttribute(name = "LeafNodeQuery")
    @DefaultValueAttribute("true")
    public boolean isLeafNodeQuery() {
        return LeafNodeQuery;
    }

    public void setLeafNodeQuery(boolean leafNodeQuery) {
        LeafNodeQuery = leafNodeQuery;
    }

    public void submitTask(ReportQueryParam reportParam) {
        AbstractReportTreeModel treeModel = getAbstractReportTreeModel();
        treeModel.submitTask(reportParam, null);
    }

    public void showData() {
        IReportTreeModel treeModel = getReportModel();
        this.addTreeNode(treeModel.getTreeModel());
    }

    /**
     * Walks each root's child path toward nodeId and returns the last node on the first path
     * found. Returns null when no root leads to the id or when there are no nodes.
     */
    public TreeNode getTreeNode(String nodeId) {
        TreeModel treeModel = getReportModel().getTreeModel();
        List<TreeNode> nodes = treeModel.getNodes();
        nodes = genTreeStructure(nodes);

        for (TreeNode node : nodes) {
            List<TreeNode> pathNodes = node.getChildPathNodes(nodeId);

            if ((pathNodes != null) && (!pathNodes.isEmpty()))
                return pathNodes.get(pathNodes.size() - 1);
        }
        return null;
    }

    private void addTreeNode(TreeModel treeModel) {
        List<TreeNode> nodes = treeModel.getNodes();
        nodes = genTreeStructure(nodes);
        // With no nodes the control is only cleared, and no node is clicked.
        if (!nodes.isEmpty()) {
            deleteAllNodes();
            addNodes(nodes);
            TreeNode selectedNode = null;
            // For root A with child B and grandchild C, leaf query selects C; otherwise it selects
            // A.
            if (isLeafNodeQuery()) {
                selectedNode = getFirstChild(nodes.get(0));
            } else {
                selectedNode = nodes.get(0);
            }
            // Fires the click handling as if the node had been clicked. A root passes "" as its
            // parent id, since genTreeStructure set it.
            treeNodeClick(selectedNode.getParentid(), selectedNode.getId());
            focusNode(selectedNode);
        } else {
            deleteAllNodes();
        }
    }

    private List<TreeNode> genTreeStructure(List<TreeNode> nodes) {
        // All nodes go into the map first, so a child listed before its parent still finds it.
        // With duplicate ids, the later node wins.
        Map<String, TreeNode> nodeMap = new HashMap<>(16);
        for (TreeNode node : nodes) {
            nodeMap.put(node.getId(), node);
        }

        List<TreeNode> nodeList = new ArrayList<>(10);
        for (TreeNode node : nodes) {
            // A node with a null parent id becomes a root, and its parent id is normalised to "".
            if (node.getParentid() == null) {
                node.setParentid("");
                nodeList.add(node);
            } else {
                TreeNode p = nodeMap.get(node.getParentid());
                if (p != null) {
                    List<TreeNode> children = p.getChildren();
                    if (children == null) {
                        children = new ArrayList<>();
                        p.setChildren(children);
                    }
                    children.add(node);
                } else {
                    // A node whose parent id is not in the list is also made a root with parent id
                    // "". For example, parent "X" being absent puts its child at the top level.
                    node.setParentid("");
                    nodeList.add(node);
                }
            }
        }
        return nodeList;
    }


    /**
     * Follows first children down to a node with none, and returns the given node itself when it
     * is childless.
     */
    private TreeNode getFirstChild(TreeNode node) {
        if ((node.getChildren() == null) || (node.getChildren().isEmpty())) {
            return node;
        }
        TreeNode n = node.getChildren().get(0);

        return getFirstChild(n);
    }

    public IReportTreeModel getReportModel() {
        if (this.repotModel == null) {
            // Created once by class name and cached. getView must already be available, since the
            // view's page id, the view itself and its data model are read here.
            this.repotModel = ((AbstractReportTreeModel) TypesContainer.createInstance("kd.bos.mvc.report.ReportTreeModel"));
            this.repotModel.setPageId(getView().getPageId());
            this.repotModel.setView(getView());
            this.repotModel.setCtrlId(getKey());
            // The async setting is copied once at creation, so later changes on the view are not
            // seen by this model.
            this.repotModel.setAsynQuery(isAsynQuery());
            this.repotModel.setPluginClassName(getReportPlugin());
            IDataModel model = getView().getModel();
            // The entity type is set only when the view has a data model.
            if (model != null) {
                this.repotModel.setEntityType(model.getDataEntityType());
            }
        }
        return this.repotModel;
    }

    private AbstractReportTreeModel getAbstractReportTreeModel() {
        return (AbstractReportTreeModel) getReportModel();
    }

    private boolean isAsynQuery() {
        IFormView view = getView();

        // A view that is not a report view always queries synchronously.
        if ((view instanceof IReportView)) {
            return ((IReportView) view).isAsynQuery();
        }

        return false;
    }

    /**
     * Goes through getReportModel, so closing a tree that never loaded first creates its model.
     */
    public void close() {
        getAbstractReportTreeModel().close();
    }
}
