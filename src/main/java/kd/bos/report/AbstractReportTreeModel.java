/*
 * Runs a report tree's query plugin and turns its rows into tree nodes: each row gives a node
 * with the id in "rowid", the parent id in "pid" (none, blank or "0" for a root) and the text in
 * "text". The nodes keep the query order.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.IReportListDataPlugin;
import kd.bos.entity.report.IReportTreeModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

/**
 * Data model of a report tree.
 */
public abstract class AbstractReportTreeModel implements IReportTreeModel {

    private IFormView view;
    private String pageId;
    private String ctrlId;
    private boolean asynQuery;
    private String pluginClassName;
    private MainEntityType entityType;
    private TreeModel treeModel = new TreeModel(new ArrayList<>(0));

    public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
        List<TreeNode> nodes = new ArrayList<>();
        IReportListDataPlugin plugin = AbstractReportListModel.createQueryPlugin(pluginClassName, null, queryParam);
        if (plugin != null) {
            try (DataSet dataSet = plugin.query(queryParam, selectedObj)) {
                while (dataSet != null && dataSet.hasNext()) {
                    Row row = dataSet.next();
                    String pid = row.getString(ReportTaskResult.PARENT_ID);
                    boolean root = StringUtils.isBlank(pid) || "0".equals(pid);
                    nodes.add(new TreeNode(root ? null : pid, row.getString(ReportTaskResult.ROW_ID), row.getString("text")));
                }
            }
        }
        treeModel = new TreeModel(nodes);
    }

    @Override
    public TreeModel getTreeModel() {
        return treeModel;
    }

    public void close() {
        treeModel = new TreeModel(new ArrayList<>(0));
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setCtrlId(String ctrlId) {
        this.ctrlId = ctrlId;
    }

    public void setAsynQuery(boolean asynQuery) {
        this.asynQuery = asynQuery;
    }

    public void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }
}
