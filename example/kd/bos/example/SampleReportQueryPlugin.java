package kd.bos.example;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;

/**
 * The sample report's query plugin (the report author's code): every sales order, in bill number
 * order, with the fields the report shows.
 */
public class SampleReportQueryPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        return ORM.create().queryDataSet(getClass().getName(), "sample_bill",
                "billno, billdate, customer, billstatus, amount, phone", null, "billno");
    }
}
