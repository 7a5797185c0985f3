// Stand-in for the platform's report tree model: the own model as it is.
package kd.bos.mvc.report;

import kd.bos.report.AbstractReportTreeModel;

public class ReportTreeModel extends AbstractReportTreeModel {
}
