// Stand-in for the platform's report list model: the own model, with the column properties bound before each query.
package kd.bos.mvc.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.AbstractReportListModel;

public class ReportListModel extends AbstractReportListModel {
    @Override
    public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
        ReportPropUtil.createReportType(getEntityType(), getLeafColumns());
        super.submitTask(queryParam, selectedObj);
    }
}
