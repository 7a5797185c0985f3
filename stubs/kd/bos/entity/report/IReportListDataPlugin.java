// Stand-in for the platform's report query plugin interface: runs a report's query and returns its rows.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public interface IReportListDataPlugin {
    DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
