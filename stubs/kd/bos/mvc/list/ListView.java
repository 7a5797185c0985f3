// Stand-in for the platform's list view: a form view that hosts a bill list and its list plugins
// (through the list plugin proxy), opens bills and runs list operations on the selected rows, and
// for a tree list builds the group tree beside the list and rebinds the list for the clicked node.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.ITreeListPlugin;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView, TreeNodeClickListener, ClickListener {
    private static final String[] TREE_BUTTONS = {"btnnew", "btnedit", "btndel"};

    private final String billListKey;
    private TreeListView treeListView;
    private List<Long> selectedMainOrgIds = new ArrayList<>();

    public ListView(FormShowParameter formShowParameter, IDataModel model, String billListKey) {
        super(formShowParameter, model);
        this.billListKey = billListKey;
        setPluginProxy(new ListViewPluginProxy());
    }

    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        getPluginProxy().registerPlugin(plugin);
    }

    public void setTreeListView(TreeListView treeListView) {
        this.treeListView = treeListView;
    }

    public BillList getBillList() {
        return getControl(billListKey);
    }

    // The plugins' initialize and registerListener, and the list's toolbar handed to them; then, for a tree list, the tree plugins build
    // the tree (root, toolbar), the tree is sent, and node clicks and tree buttons reach them.
    public void initialize() {
        EventObject e = new EventObject(this);
        for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
            plugin.registerListener(e);
        }
        ((ListViewPluginProxy) getPluginProxy()).fireToolbarItemClick();
        if (treeListView == null) {
            return;
        }
        treeListView.addTreeNodeClickListener(this);
        for (String key : TREE_BUTTONS) {
            Button button = getControl(key);
            if (button != null) {
                button.addClickListener(this);
            }
        }
        for (ITreeListPlugin plugin : treePlugins()) {
            plugin.initializeTree(e);
        }
        for (ITreeListPlugin plugin : treePlugins()) {
            plugin.initTreeToolbar(e);
        }
        treeListView.refresh();
    }

    private List<ITreeListPlugin> treePlugins() {
        List<ITreeListPlugin> plugins = new ArrayList<>();
        for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
            if (plugin instanceof ITreeListPlugin) {
                plugins.add((ITreeListPlugin) plugin);
            }
        }
        return plugins;
    }

    @Override
    public void click(EventObject evt) {
        for (ITreeListPlugin plugin : treePlugins()) {
            plugin.treeToolbarClick(evt);
        }
    }

    // The list keeps the filter the plugins give for the node, or else the rows whose group is the
    // node or one below it (none for the root).
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        BuildTreeListFilterEvent filterEvent = new BuildTreeListFilterEvent(this);
        for (ITreeListPlugin plugin : treePlugins()) {
            plugin.treeNodeClick(e);
        }
        for (ITreeListPlugin plugin : treePlugins()) {
            plugin.buildTreeListFilter(filterEvent);
        }
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        ITreeModel model = treeListView.getTreeModel();
        TreeNode node = model.getRoot().getTreeNode(String.valueOf(e.getNodeId()));
        if (!filterEvent.isCancel() && node != null && node != model.getRoot()) {
            List<Object> ids = new ArrayList<>();
            collectIds(node, ids);
            filters.add(new QFilter(model.getGroupProp().getName(), "in", ids));
        }
        getBillList().setTreeFilters(filters);
        getBillList().refresh();
    }

    private static void collectIds(TreeNode node, List<Object> ids) {
        ids.add(node.getId());
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                collectIds(child, ids);
            }
        }
    }

    // New and modify open the bill (the first selected row's) after the plugins' beforeShowBill.
    // Delete, disable and enable run on the selected rows, as the plugins leave them in
    // beforeDoOperation; the list then shows its rows again.
    @Override
    public void invokeOperation(String operationKey) {
        AbstractOperate operate;
        if ("new".equals(operationKey) || "modify".equals(operationKey)) {
            showBill("modify".equals(operationKey));
            return;
        }
        if ("delete".equals(operationKey)) {
            operate = new Delete();
        } else if ("disable".equals(operationKey) || "enable".equals(operationKey)) {
            operate = new StatusConvert(operationKey);
        } else {
            super.invokeOperation(operationKey);
            return;
        }
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate, getSelectedRows());
        for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
            if (plugin instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) plugin).beforeDoOperation(args);
            }
        }
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow row : args.getListSelectedData()) {
            pks.add(row.getPrimaryKeyValue());
        }
        showOperationResult(operate.execute(getBillList().getEntityId(), pks), operationKey);
        getBillList().refresh();
    }

    private void showBill(boolean edit) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillList().getEntityId());
        if (edit) {
            parameter.setStatus(OperationStatus.EDIT);
            parameter.setPkId(getSelectedRows().get(0).getPrimaryKeyValue());
        }
        CloseCallBack closed = new CloseCallBack();
        closed.setControlKey(billListKey);
        closed.setActionId(BillList.BILL_CLOSED);
        parameter.setCloseCallBack(closed);
        ((ListViewPluginProxy) getPluginProxy()).fireBeforeShowBill(new BeforeShowBillFormEvent(this, parameter));
        showForm(parameter);
    }

    @Override
    public ITreeListView getTreeListView() {
        return treeListView;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    @Override
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }
}
