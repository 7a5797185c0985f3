// Stand-in for the platform's report tree model interface.
package kd.bos.entity.report;

public interface IReportTreeModel {
    TreeModel getTreeModel();
}
