// Stand-in for the platform's report list model interface.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {
    int getRowCount();

    DynamicObject getRowData(int row);

    List<AbstractReportColumn> getColumns();

    ReportQueryParam getReportQueryParam();

    Object getOtherQueryParam();
}
