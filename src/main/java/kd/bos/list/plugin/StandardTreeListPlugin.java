/*
 * Drives a list page that has a grouping tree beside a bill list (control "billlistap"). The tree
 * toolbar adds, edits and deletes group nodes through modal forms and confirm dialogs. The results
 * come back through closedCallBack and confirmCallBack, which refresh the affected tree node and
 * then the list. Tree search keeps its match list and a cursor in the page cache, keyed by page
 * id, so pressing Enter again steps through the matches. When the grouping uses a parent-based
 * basedata property, list delete and disable are widened from the selected rows to all their
 * descendants. The descendants are found by querying longnumber prefixes and then following parent
 * links in memory.
 */
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Also listens for active-view changes of the bill list, so it can reshape the split container
 * when the list switches views.
 */
@SdkPublic
public class StandardTreeListPlugin extends AbstractTreeListPlugin implements ActiveViewListener {

    /**
     * Used only to log a warning when getChildrenData fails and falls back to the unrefined query
     * result.
     */
    private static final Log log = LogFactory.getLog(StandardTreeListPlugin.class);
    /**
     * Key of the bill list control; it is looked up on registration and after every group change
     * to refresh the list.
     */
    protected static final String BillList_Key = "billlistap";
    /**
     * trace span type - plugin
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    /**
     * Key of the split container whose flex state activeView toggles; pages without it are left
     * alone.
     */
    protected static final String SplitContainer_Key = "splitcontainerap";
    /**
     * Item key of the list's disable button; beforeItemClick treats it together with "tbldel".
     */
    private static final String TBLDISABLE = "tbldisable";
    /**
     * A basedata entity must have this property for descendant lookup; it is also the field used
     * for prefix matching.
     */
    private static final String LONGNUMBER = "longnumber";
    /**
     * Resource project passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getView().getControl(BillList_Key);
        if (billList != null) {
            billList.addActiveViewListener(this);
        }
    }

    @Override
    public void treeToolbarClick(EventObject e) {
        final ITreeModel treeModel = this.getTreeModel();
        final Control ctl = (Control) e.getSource();
        GroupProp prop = this.getTreeModel().getGroupProp();
        String entityId = prop.getBaseEntityId();
        String currentNodeId = (String) treeModel.getCurrentNodeId();
        if (ctl.getKey().equals("btnnew")) {
            this.addGroupNode(entityId, currentNodeId);
        } else if (ctl.getKey().equals("btnedit")) {
            // The root check comes before the blank check, but a null current id simply fails
            // equals and then reaches the blank check.
            if (getTreeModel().getRoot().getId().equals(currentNodeId)) {
                this.getView().showTipNotification(ResManager.loadKDString("不允许编辑根节点。", "StandardTreeListPlugin_0", BOS_FORM_CORE, new Object[0]));
                return;
            }
            if (StringUtils.isBlank(currentNodeId)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择有效的分组节点。", "StandardTreeListPlugin_1", BOS_FORM_CORE, new Object[0]));
                return;
            }
            if (!prop.isNeedRefreshTree()) {
                this.getView().showTipNotification(ResManager.loadKDString("禁用刷新情况不允许修改节点。", "StandardTreeListPlugin_2", BOS_FORM_CORE, new Object[0]));
                return;
            }
            this.editGroupNode(entityId, currentNodeId);
        } else if (ctl.getKey().equals("btndel")) {
            if (getTreeModel().getRoot().getId().equals(currentNodeId)) {
                this.getView().showTipNotification(ResManager.loadKDString("不允许删除根节点。", "StandardTreeListPlugin_3", BOS_FORM_CORE, new Object[0]));
                return;
            }
            if (StringUtils.isBlank(currentNodeId)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择有效的分组节点。", "StandardTreeListPlugin_1", BOS_FORM_CORE, new Object[0]));
                return;
            }
            if (!prop.isNeedRefreshTree()) {
                this.getView().showTipNotification(ResManager.loadKDString("禁用刷新情况不允许删除节点。", "StandardTreeListPlugin_4", BOS_FORM_CORE, new Object[0]));
            } else {
                // The node is looked up only for its text in the prompt. confirmCallBack reads the
                // current node id again instead of receiving it from here.
                TreeNode currentNode = this.getTreeModel().getRoot().getTreeNode(currentNodeId);
                String text = currentNode.getText();
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("group_bar_del", this);
                String strs = String.format(ResManager.loadKDString("您确认删除分组\"%s\"？", "StandardTreeListPlugin_5", BOS_FORM_CORE, new Object[0]), text);
                this.getView().showConfirm(strs, MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
            }
        }
    }

    // 搜索时按需加载子节点，子类可重写
    protected void loadChildNodes(TreeNode node) {
    }

    @Override
    public void search(SearchEnterEvent evt) {
        super.search(evt);
        String searchText = evt.getText();
        TreeNode rootNode = this.getTreeModel().getRoot();
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
        String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
        // The previous text is read before it is overwritten, so the comparison is against the
        // last search. On a first search it is null, and the blank match cache alone triggers the
        // walk.
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        pageCache.put(oldSearchTextCacheKey, searchText);
        String matchNodesCache = pageCache.get(matchNodesCacheKey);
        List<TreeNode> treeNodes;
        if (null != oldSearchText && !oldSearchText.equals(searchText) || StringUtils.isBlank(matchNodesCache)) {
            // During the walk, loadChildNodes is called inside a trace span, so a subclass can
            // populate lazily loaded children before they are matched by text.
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList(), searchText, e -> {
                try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, this.getClass().getName() + "loadChildNodes");) {
                    loadChildNodes(e);
                }
            }, 100);
            // Both lists get the same fresh result, and the cursor restarts at 0.
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        } else {
            String searchNodesCache = pageCache.get(searchNodesCacheKey);
            if (StringUtils.isBlank(searchNodesCache)) {
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        }
        // 找不到时重新搜索一次并重置缓存
        if (treeNodes.isEmpty()) {
            // An empty result is searched once more, even if it was just computed, and the cache
            // is rewritten. This way stale cached lists never persist as "no match"; the next
            // Enter starts from the new result.
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList(), searchText, e -> {
                try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, this.getClass().getName() + "loadChildNodes");) {
                    loadChildNodes(e);
                }
            }, 100);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
            this.getView().showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。", "StandardTreeListPlugin_6", BOS_FORM_CORE, new Object[0]));
        } else {
            // Here treeNodes is non-empty, so index 0 and any wrapped index are valid.
            TreeView treeView = (TreeView) this.getTreeListView().getTreeView();
            if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                // Wrap-around: the index stored after focusing the last match equals the list
                // size.
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }
                // The index is stored as one past the focused match, so the next Enter moves
                // forward.
                this.focusNode(treeView, rootNode, treeNodes.get(indexCache));
                ++indexCache;
                pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
            } else {
                // Reached only when the index entry is empty. Match 0 is focused but the index
                // stays 0, so the next Enter focuses match 0 again.
                this.focusNode(treeView, rootNode, treeNodes.get(0));
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }

            // searchNodes is rewritten so the next Enter reads this same list, whichever cache it
            // came from.
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }

    }

    /**
     * Ancestors are expanded first, so the parent exists in the view before showNode scrolls to it
     * and the node is focused. The final treeNodeClick makes the page react as if the user clicked
     * the match.
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        this.expandParents(treeView, rootNode, treeNode);
        treeView.showNode(treeNode.getParentid());
        treeView.focusNodeWithoutChildren(treeNode);
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
    }

    /**
     * Recurses to the parent before expanding it, so ancestors open from the top down. The node
     * itself is pushed to the view with updateNode only in three cases: its parent id is blank,
     * its parent is not in the model, or its parent is the root. For root R > A > B, expanding
     * toward B updates A (child of R), expands R and then A, and never updates B. R is updated too
     * only if its own parent id is blank.
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        String parentid = node.getParentid();
        if (StringUtils.isNotBlank(parentid)) {
            TreeNode p = rootNode.getTreeNode(parentid);
            if (p != null) {
                this.expandParents(treeView, rootNode, p);
                treeView.expand(parentid);
                if (p == rootNode) {
                    treeView.updateNode(node);
                }
            } else {
                treeView.updateNode(node);
            }
        } else {
            treeView.updateNode(node);
        }
    }

    /**
     * Acts only when the group property is a ParentBasedataProp, and only for the disable and
     * delete buttons with at least one selected row. If any selected row has children in the
     * entity, the click is cancelled and a confirmation is shown instead. For disable, only
     * children whose enable is not "0" count. Answering the prompt reaches confirmCallBack
     * ("disablebyall" or "delbyall"), which invokes the operation. beforeDoOperation then widens
     * the selection to descendants. Without children, the click proceeds unchanged.
     */
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        GroupProp prop = this.getTreeModel().getGroupProp();
        if (!(prop instanceof ParentBasedataProp)) {
            return;
        }
        String entityName = prop.getEntityType().getName();
        String listCaption = this.getView().getFormShowParameter().getCaption();
        if ((evt.getItemKey().equals(TBLDISABLE)) || (evt.getItemKey().equals("tbldel"))) {
            ListSelectedRowCollection listSelectedRowCollection = ((IListView) this.getView()).getSelectedRows();
            if (listSelectedRowCollection == null || listSelectedRowCollection.isEmpty()) {
                return;
            }
            ORM orm = ORM.create();
            // Primary keys feed the parent filter; numbers are only shown in the prompt through
            // Arrays.toString.
            Object[] ids = new Object[listSelectedRowCollection.size()];
            Object[] numbers = new Object[listSelectedRowCollection.size()];
            for (int i = 0; i < listSelectedRowCollection.size(); ++i) {
                ids[i] = listSelectedRowCollection.get(i).getPrimaryKeyValue();
                numbers[i] = listSelectedRowCollection.get(i).getNumber();
            }
            QFilter filter = new QFilter("parent", "in", ids);
            if (evt.getItemKey().equals(TBLDISABLE)) {
                filter.and(new QFilter("enable", "!=", "0"));
            }
            QFilter[] qFilters = new QFilter[]{filter};
            // One existence query covers all selected rows, so a single row with children is
            // enough to prompt for the whole selection.
            if (orm.exists(entityName, qFilters)) {
                evt.setCancel(true);
                if (evt.getItemKey().equals(TBLDISABLE)) {
                    this.getView().showConfirm(ResManager.loadKDString("禁用提示", "StandardTreeListPlugin_8", BOS_FORM_CORE, new Object[0]), String.format(ResManager.loadKDString("%1$s%2$s有下级%3$s，此次禁用将禁用基础资料所有下级基础资料,是否继续？", "StandardTreeListPlugin_9", BOS_FORM_CORE, new Object[0]), listCaption, Arrays.toString(numbers), listCaption), MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("disablebyall", this));
                } else if (evt.getItemKey().equals("tbldel")) {
                    this.getView().showConfirm(ResManager.loadKDString("删除提示", "StandardTreeListPlugin_10", BOS_FORM_CORE, new Object[0]), String.format(ResManager.loadKDString("%s：确定要删除所选数据及其下级基础资料吗?", "StandardTreeListPlugin_11", BOS_FORM_CORE, new Object[0]), Arrays.toString(numbers)), MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("delbyall", this));
                }
            }
        }
    }

    /**
     * Opens the modal add form with close action "group_bar_add". Below a non-root node, the name
     * of the entity's first ParentBasedataProp and the node id are passed as "tree_parent_id". On
     * the root, no parent information is sent.
     */
    private void addGroupNode(String entityId, String currentNodeId) {
        BillShowParameter formShowParameter = this.createFormShowParameter(entityId, currentNodeId, "group_bar_add");
        formShowParameter.setCustomParam("operate", "addnew");
        if (!currentNodeId.equals(this.getTreeModel().getRoot().getId())) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityId);
            if (basedataEntityType != null) {
                Map<String, Object> parentInfo = new HashMap<>();
                for (IDataEntityProperty pro : basedataEntityType.getProperties()) {
                    if (pro instanceof ParentBasedataProp) {
                        parentInfo.put("key", pro.getName());
                        parentInfo.put("value", currentNodeId);
                        formShowParameter.setCustomParam("tree_parent_id", parentInfo);
                        break;
                    }
                }
            }
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * Opens the current group's record in edit status with close action "group_bar_edit". The node
     * id is passed both as the primary key and inside the "tree_curr_id" map.
     */
    private void editGroupNode(String entityId, String currentNodeId) {
        BillShowParameter formShowParameter = this.createFormShowParameter(entityId, currentNodeId, "group_bar_edit");
        formShowParameter.setPkId(this.getTreeModel().getCurrentNodeId());
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParam("operate", "edit");
        Map<String, Object> parentInfo = new HashMap<>();
        parentInfo.put("value", currentNodeId);
        formShowParameter.setCustomParam("tree_curr_id", parentInfo);

        getView().showForm(formShowParameter);
    }


    /**
     * Creates the modal show parameter used to add or edit a group node.
     */
    @SdkInternal
    protected BillShowParameter createFormShowParameter(String entityId, String currentNodeId, String actionId) {
        // The close callback carries the action id back to this plugin, and closedCallBack selects
        // its branch by that id. The group table name and the node id travel to the opened form as
        // custom parameters.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId(entityId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("table", this.getTreeModel().getGroupProp().getGroupTableName());
        CloseCallBack callBack = new CloseCallBack(this, actionId);
        formShowParameter.setCloseCallBack(callBack);
        formShowParameter.setCustomParam("id", currentNodeId);
        return formShowParameter;
    }

    /**
     * Handles the add, edit and "newcallback" form closings. With tree refresh disabled, only the
     * list is refreshed. Otherwise the search caches are cleared first, because the node set may
     * have changed, and then a node is chosen for reloading from the return data. With null data,
     * the root is reloaded. A non-Map value is taken as a node id. A Map supplies "currentNode"
     * and "parentId". The bill list is always refreshed last.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if ("group_bar_add".equals(closedCallBackEvent.getActionId()) || "group_bar_edit".equals(closedCallBackEvent.getActionId()) || "newcallback".equals(closedCallBackEvent.getActionId())) {
            this.getTreeModel().getGroupProp().getName();
            Object value = closedCallBackEvent.getReturnData();
            boolean needRefresh = this.getTreeModel().getGroupProp().isNeedRefreshTree();
            if (needRefresh) {
                this.updatePageCache(null);
                // Without a root there is no node to reload, so the whole tree view is refreshed.
                if (this.treeListView.getTreeModel().getRoot() == null) {
                    this.treeListView.refresh();
                } else if (value != null) {
                    if (!(value instanceof Map)) {
                        String currentNodeId = value.toString();
                        TreeNode currentNode = this.treeListView.getTreeModel().getRoot().getTreeNode(currentNodeId);
                        // A node without a long number is reloaded through the root rather than on
                        // its own.
                        if (StringUtils.isBlank(currentNode.getLongNumber())) {
                            String rootId = this.treeListView.getTreeModel().getRoot().getId();
                            this.treeListView.getTreeModel().refreshNode(rootId);
                            this.treeListView.refreshTreeNode(rootId);
                        } else {
                            this.treeListView.getTreeModel().refreshNode(currentNodeId);
                            this.treeListView.refreshTreeNode(currentNodeId);
                        }
                        BillList billList = this.getView().getControl(BillList_Key);
                        billList.refresh();
                    } else {
                        String currentNodeId = (String) ((Map) value).get("currentNode");
                        String parentId = (String) ((Map) value).get("parentId");
                        String rootId = this.treeListView.getTreeModel().getRoot().getId();
                        TreeNode currentNode = null;
                        if (currentNodeId != null) {
                            currentNode = this.treeListView.getTreeModel().getRoot().getTreeNode(currentNodeId);
                        }

                        // The root is reloaded whenever the node cannot be placed under one known
                        // parent. For example, if a node cached under P1 comes back with parentId
                        // P2, it has moved, so both parents changed and the reload starts at the
                        // root.
                        if (currentNode == null || StringUtils.isBlank(parentId) || !currentNode.getParentid().equals(parentId) || StringUtils.isBlank(currentNode.getLongNumber())) {
                            this.treeListView.getTreeModel().refreshNode(rootId);
                            this.treeListView.refreshTreeNode(rootId);
                        } else {
                            this.treeListView.getTreeModel().refreshNode(parentId);
                            // The node is looked up again after reloading its parent. If it is no
                            // longer found, the parent's view is refreshed instead of the node's.
                            currentNode = this.treeListView.getTreeModel().getRoot().getTreeNode(currentNodeId);
                            if (currentNode == null) {
                                this.treeListView.refreshTreeNode(parentId);
                            } else {
                                this.treeListView.refreshTreeNode(currentNodeId);
                            }
                        }

                        BillList billList = this.getView().getControl(BillList_Key);
                        billList.refresh();
                    }
                } else {
                    // value为空，刷新根节点
                    String rootId = this.treeListView.getTreeModel().getRoot().getId();
                    this.treeListView.getTreeModel().refreshNode(rootId);
                    this.treeListView.refreshTreeNode(rootId);
                    BillList billList = this.getView().getControl(BillList_Key);
                    billList.refresh();
                }
            } else {
                BillList billList = this.getView().getControl(BillList_Key);
                billList.refresh();
            }
        }
    }

    /**
     * Routes confirm dialogs by callback id. For "group_bar_del" answered Yes, the node and all
     * its descendants are collected. More than one key means the group has subgroups, so a second
     * "delbygroup" prompt is shown. Example: group G with children G1 and G2 gives three keys and
     * a second prompt; a leaf G gives one key and is deleted at once.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes && "group_bar_del".equals(event.getCallBackId())) {
            String nodeId = (String) this.getTreeModel().getCurrentNodeId();
            GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
            List<Object> list = new ArrayList<>();
            if (props != null) {
                BasedataEntityType entityType = props.getEntityType();
                DynamicObjectCollection collection = this.getChildrenData(new Object[]{nodeId}, entityType);
                if (collection != null && !collection.isEmpty()) {
                    collection.stream().forEach(c -> list.add(c.getPkValue()));
                }
            }

            if (list.size() > 1) {
                TreeNode currentNode = this.getTreeModel().getRoot().getTreeNode(nodeId);
                String text = currentNode.getText();
                this.getView().showConfirm(ResManager.loadKDString("删除提示", "StandardTreeListPlugin_10", BOS_FORM_CORE, new Object[0]),
                        String.format(ResManager.loadKDString("分组\"%s\"存在下级分组，此次删除将删除分组及所有下级分组，是否继续？", "StandardTreeListPlugin_13", BOS_FORM_CORE, new Object[0]), text),
                        MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("delbygroup", this));
            } else {
                // The form's permission-check app id is placed in the page cache before each
                // deleteGroup call, here and in the cascading branch.
                this.getView().getPageCache().put("bos_checkRightAppId", this.getView().getFormShowParameter().getCheckRightAppId());
                IOperationResult result = this.getTreeModel().deleteGroup(new Object[]{nodeId});
                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "StandardTreeListPlugin_14", BOS_FORM_CORE, new Object[0]));
                } else {
                    this.getView().showOperationResult((OperationResult) result, ResManager.loadKDString("删除", "StandardTreeListPlugin_15", BOS_FORM_CORE, new Object[0]));
                }
                // The tree is pruned whenever any key was deleted, even if the overall result
                // reports failure. The parent is found through the removed node's parent id, then
                // reloaded and clicked, so the page shows the parent afterwards.
                if (!result.getSuccessPkIds().isEmpty()) {
                    TreeNode node = this.getTreeModel().getRoot().getTreeNode(nodeId);
                    this.getTreeModel().deleteNode(node, false);
                    TreeNode parentNode = this.getTreeModel().getRoot().getTreeNode(node.getParentid());
                    if (parentNode != null) {
                        this.updatePageCache(null);
                        this.treeListView.getTreeModel().refreshNode(parentNode.getId());
                        this.treeListView.refreshTreeNode(parentNode.getId());
                        this.treeListView.getTreeView().treeNodeClick(parentNode.getParentid(), parentNode.getId());
                    }
                }
            }
        } else if ("delbyall".equals(event.getCallBackId())) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, this.getClass().getName() + "delete");) {
                this.delete(event);
            }
        } else if ("disablebyall".equals(event.getCallBackId())) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, this.getClass().getName() + "disable");) {
                this.disable(event);
            }
        } else if ("enablebyall".equals(event.getCallBackId())) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, this.getClass().getName() + "enable");) {
                this.enable(event);
            }
        } else if (event.getResult() == MessageBoxResult.Yes && "delbygroup".equals(event.getCallBackId())) {
            String nodeId = (String) this.getTreeModel().getCurrentNodeId();
            GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
            List<Object> list = new ArrayList<>();
            if (props != null) {
                BasedataEntityType entityType = props.getEntityType();
                DynamicObjectCollection collection = this.getChildrenData(new Object[]{nodeId}, entityType);
                collection.forEach((c) -> {
                    list.add(c.getPkValue());
                });
            }

            if (list.size() > 0) {
                this.getView().getPageCache().put("bos_checkRightAppId", this.getView().getFormShowParameter().getCheckRightAppId());
                IOperationResult result = this.getTreeModel().deleteGroup(list.toArray());
                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "StandardTreeListPlugin_14", BOS_FORM_CORE, new Object[0]));
                } else {
                    this.getView().showOperationResult((OperationResult) result, ResManager.loadKDString("删除", "StandardTreeListPlugin_15", BOS_FORM_CORE, new Object[0]));
                }

                if (!result.getSuccessPkIds().isEmpty()) {
                    TreeNode node = this.getTreeModel().getRoot().getTreeNode(nodeId);
                    this.getTreeModel().deleteNode(node, false);
                    TreeNode parentNode = this.getTreeModel().getRoot().getTreeNode(node.getParentid());
                    if (parentNode != null) {
                        this.updatePageCache(null);
                        this.treeListView.getTreeModel().refreshNode(parentNode.getId());
                        this.treeListView.refreshTreeNode(parentNode.getId());
                        this.treeListView.getTreeView().treeNodeClick(parentNode.getParentid(), parentNode.getId());
                    }
                }
            }
        }

    }

    /**
     * Runs the list's "delete" operation only on Yes; beforeDoOperation then widens the selection
     * to descendants.
     */
    public void delete(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("delete");
        }

    }

    /**
     * Runs "disable" only on Yes; beforeDoOperation widens its selection to descendants, as for
     * delete.
     */
    public void disable(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("disable");
        }

    }

    /**
     * Runs "enable" only on Yes; beforeDoOperation does not rewrite the selection for enable.
     */
    public void enable(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("enable");
        }

    }

    @Override
    public void activeView(ActiveViewEvent evt) {
        SplitContainer splitContainer = this.getView().getControl(SplitContainer_Key);
        if (splitContainer == null) {
            return;
        }

        switch (evt.getView()) {
            case "qingview":
                splitContainer.changeFlexStatus(SplitDirection.left, true);
                break;
            default:
                splitContainer.changeFlexStatus(SplitDirection.right, false);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operationKey = "";
        if ("kd.bos.entity.operate.Delete".equals(args.getSource().getClass().getName())) {
            args.setListSelectedData(this.deleteOperation(args));
        } else if ("kd.bos.entity.operate.StatusConvert".equals(args.getSource().getClass().getName())) {
            operationKey = ((AbstractOperate) args.getSource()).getType();
            if ("disable".equals(operationKey)) {
                args.setListSelectedData(this.disableOperation(args));
            }
        }

    }

    /**
     * Collects the primary keys of the operation's selected rows and returns those rows plus their
     * descendants from getChildrenData.
     */
    public DynamicObjectCollection getChildrenDynamicObject(BeforeDoOperationEventArgs args, BasedataEntityType entityType) {
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        Object[] ids = new Object[listSelectedRowCollection.size()];
        for (int i = 0; i < listSelectedRowCollection.size(); ++i) {
            ids[i] = listSelectedRowCollection.get(i).getPrimaryKeyValue();
        }

        return this.getChildrenData(ids, entityType);
    }

    /**
     * Converts the ids to the primary key's database type, rewriting the caller's array in place.
     * It then queries the rows matching the ids or their longnumber prefixes and keeps only the
     * rows reachable from the given ids through parent links. A null or empty query result is
     * returned as is; null happens when the entity has no longnumber property. On any exception, a
     * warning is logged and the unrefined query result is returned.
     */
    private DynamicObjectCollection getChildrenData(Object[] ids, BasedataEntityType entityType) {
        if (ids == null) {
            return new DynamicObjectCollection();
        }

        int dbType = entityType.getPrimaryKey().getDbType();
        for (int i = 0; i < ids.length; ++i) {
            // Conversion is needed because the ids are later matched against the "id" values of
            // the queried rows through a HashSet, so the types must agree.
            ids[i] = DbTypeConverter.safeConvert(dbType, ids[i]);
        }

        DynamicObjectCollection childData = this.getChildrenDynamicObject(ids, entityType);
        try (EntityTraceSpan span = EntityTracer.create("StandardTreeListPlugin", "getChildrenData")) {
            if (childData == null || childData.isEmpty()) {
                return childData;
            }
            span.addLocaleTag("childData", childData);
            span.addLocaleTag("ids", ids);

            // The rows for the given ids become the roots of the walk; other rows are indexed by
            // their parent id.
            Set<Object> idSet = new HashSet<>(Arrays.asList(ids));
            // 传入的 ID 可能有多个，先取出它们自身的数据
            List<DynamicObject> idData = new ArrayList<>(ids.length);
            Map<Object, List<DynamicObject>> idsWithPid = new HashMap<>(childData.size());
            for (DynamicObject childDatum : childData) {
                Object id = childDatum.get("id");
                if (id != null && idSet.contains(id)) {
                    idData.add(childDatum);
                }

                Object parentId = childDatum.get("parent.id");
                if (parentId == null) {
                    continue;
                }
                List<DynamicObject> children = idsWithPid.get(parentId);
                if (children == null) {
                    children = new ArrayList<>(10);
                    idsWithPid.put(parentId, children);
                }
                children.add(childDatum);
            }

            // For ids [A], with A1 under A and A11 under A1, the index is {A: [A1], A1: [A11]} and
            // the walk yields [A, A1, A11]. A row whose longnumber matched but which no parent
            // chain reaches is dropped. A null walk result means there were no root rows or no
            // parent links, so the query result is kept.
            List<DynamicObject> allChildren = findAllChildren(idData, idsWithPid);
            if (allChildren == null) {
                return childData;
            }
            DynamicObjectCollection realChildData = new DynamicObjectCollection(childData.getDynamicObjectType(), null);
            realChildData.addAll(allChildren);
            span.addLocaleTag("realChildData", realChildData);
            return realChildData;
        } catch (Exception e) {
            log.warn("getChildrenData error", e);
        }

        return childData;
    }

    /**
     * Depth-first walk that returns the input list first, then each element's descendants. For [A,
     * B] with A → [A1] and A1 → [A11], the result is [A, B, A1, A11]. A level with no children
     * returns null, which callers treat as nothing to add.
     */
    private List<DynamicObject> findAllChildren(List<DynamicObject> rows, Map<Object, List<DynamicObject>> dataWithPid) {
        if (CollectionUtils.isEmpty(rows) || CollectionUtils.isEmpty(dataWithPid)) {
            return null;
        }
        List<DynamicObject> children = new ArrayList<>(rows.size());
        children.addAll(rows);
        for (DynamicObject child : rows) {
            if (child == null) {
                continue;
            }
            Object childId = child.get("id");
            if (childId == null) {
                continue;
            }
            List<DynamicObject> allChildren = findAllChildren(dataWithPid.get(childId), dataWithPid);
            if (CollectionUtils.isEmpty(allChildren)) {
                continue;
            }

            children.addAll(allChildren);
        }
        return children;
    }

    /**
     * Returns null when the entity has no longnumber property. The first query loads the given
     * ids, ordered by longnumber descending, so "01.01.01" sorts before "01.01" and "01". Each
     * non-blank longnumber then adds an OR filter "longnumber like <longnumber><delimiter>%". With
     * "01" and ".", this matches "01.01" and "01.01.02" but not "010". With more than 1000 ids, or
     * when no row has a longnumber, the first result is returned without descendants.
     */
    private DynamicObjectCollection getChildrenDynamicObject(Object[] ids, BasedataEntityType entityType) {
        ORM orm = ORM.create();
        DynamicObjectCollection collection;
        String number = entityType.getNumberProperty();
        if (entityType.getProperty(LONGNUMBER) == null) {
            return null;
        }
        String entityName = entityType.getName();
        String selectFields;
        // The number property is selected separately only when it differs from longnumber, so the
        // field is not listed twice.
        if (StringUtils.equals(number, LONGNUMBER)) {
            selectFields = "id,longnumber,parent.longnumber,enable,parent.id";
        } else {
            selectFields = "id,longnumber,parent.longnumber," + number + ",enable,parent.id";
        }

        String orderBy = "longnumber desc";
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", ids)};
        collection = orm.query(entityName, selectFields, filters, orderBy);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < collection.size(); ++i) {
            DynamicObject dynamicObject = collection.get(i);
            if (dynamicObject.getString(LONGNUMBER) != null && !"".equals(dynamicObject.getString(LONGNUMBER).trim())) {
                list.add(dynamicObject.getString(LONGNUMBER));
            }
        }
        ParentBasedataProp parentProp = null;
        DataEntityPropertyCollection props = entityType.getProperties();
        // The delimiter comes from the first ParentBasedataProp directly on the main entity; "."
        // is used when there is none.
        for (IDataEntityProperty prop : props) {
            if (prop.getParent() instanceof MainEntityType) {
                if (prop instanceof ParentBasedataProp) {
                    parentProp = (ParentBasedataProp) prop;
                    break;
                }
            }
        }
        String longNumberDLM = ".";
        if (parentProp != null) {
            longNumberDLM = parentProp.getLongNumberDLM();
        }
        QFilter baseQfilter = new QFilter("id", "in", ids);
        if (ids.length > 1000) {
            return collection;
        }
        for (int i = 0; i < list.size(); ++i) {
            baseQfilter.or(new QFilter("longnumber", "like", list.get(i) + longNumberDLM + "%"));
        }

        if (list.isEmpty()) {
            return collection;
        }
        collection = orm.query(entityName, selectFields, new QFilter[]{baseQfilter}, orderBy);
        return collection;
    }

    /**
     * For parent-based grouping, replaces the selection with every row from getChildrenData, keyed
     * by primary key. Duplicates are skipped with contains on the new collection. A null result
     * keeps the original selection, and other group properties leave it unchanged.
     */
    public ListSelectedRowCollection deleteOperation(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection sortListSelectedRowCollection = args.getListSelectedData();
        GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
        if (props instanceof ParentBasedataProp) {
            BasedataEntityType entityType = props.getEntityType();
            String primaryKey = entityType.getPrimaryKey().getName();
            DynamicObjectCollection deleteCol = this.getChildrenDynamicObject(args, entityType);
            if (deleteCol != null) {
                sortListSelectedRowCollection = new ListSelectedRowCollection();
                Iterator iterator = deleteCol.iterator();

                while (iterator.hasNext()) {
                    DynamicObject dynamicObject = (DynamicObject) iterator.next();
                    ListSelectedRow rows = new ListSelectedRow(dynamicObject.get(primaryKey));
                    if (!sortListSelectedRowCollection.contains(rows)) {
                        sortListSelectedRowCollection.add(rows);
                    }
                }
            }
        }
        return sortListSelectedRowCollection;
    }

    /**
     * Same widening as deleteOperation, except that rows are added without a duplicate check.
     */
    public ListSelectedRowCollection disableOperation(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection sortListSelectedRowCollection = args.getListSelectedData();
        GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
        if (props instanceof ParentBasedataProp) {
            BasedataEntityType entityType = props.getEntityType();
            String primaryKey = entityType.getPrimaryKey().getName();
            DynamicObjectCollection disableCol = this.getChildrenDynamicObject(args, entityType);
            if (disableCol != null) {
                sortListSelectedRowCollection = new ListSelectedRowCollection();
                Iterator iterator = disableCol.iterator();

                while (iterator.hasNext()) {
                    DynamicObject dynamicObject = (DynamicObject) iterator.next();
                    ListSelectedRow rows = new ListSelectedRow(dynamicObject.get(primaryKey));
                    sortListSelectedRowCollection.add(rows);
                }
            }
        }
        return sortListSelectedRowCollection;
    }

    /**
     * For parent-based grouping, the result comes from getOperationData; otherwise the operation's
     * own selection is returned unchanged.
     */
    public ListSelectedRowCollection enableOperation(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection sortListSelectedRowCollection = args.getListSelectedData();
        GroupProp props = this.getTreeListView().getTreeModel().getGroupProp();
        if (props instanceof ParentBasedataProp) {
            BasedataEntityType entityType = props.getEntityType();
            return this.getOperationData(args, entityType);
        } else {
            return sortListSelectedRowCollection;
        }
    }

    public ListSelectedRowCollection getOperationData(BeforeDoOperationEventArgs args, BasedataEntityType entityType) {
        return null;
    }

    /**
     * Writes the same JSON (or null) to both search lists and resets the cursor to 0. Callers pass
     * null after the tree changes, so the next search finds a blank match cache and walks the tree
     * again, even for unchanged text.
     */
    private void updatePageCache(List<TreeNode> treeNodes) {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String treeNodesString = null;
        if (treeNodes != null) {
            treeNodesString = SerializationUtils.toJsonString(treeNodes);
        }

        String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
        pageCache.put(matchNodesCacheKey, treeNodesString);
        pageCache.put(searchNodesCacheKey, treeNodesString);
        pageCache.put(searchIndexCacheKey, String.valueOf(0));
    }
}
