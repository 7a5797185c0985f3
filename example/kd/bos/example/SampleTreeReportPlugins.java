/*
 * Supplies the tree report's plugins. FormPlugin switches the report list to tree mode with name
 * as the expand column. ListQuery and TreeQuery build in-memory data sets whose rowid and pid
 * columns link each row to its parent. Both read organizations in number order and prefix their
 * ids with o, so an organization's list row and its tree node share a row id. Neither query reads
 * the query parameter or the selected object.
 */
package kd.bos.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.ListDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * The sample tree report's plugins (the report author's code): the form plugin marks the list as a
 * tree, one query plugin gives the list's rows (an organization row with its total, then its sales
 * orders under it) and the other the organization tree beside the list.
 */
final class SampleTreeReportPlugins {
    private SampleTreeReportPlugins() {
    }

    public static class FormPlugin extends AbstractReportFormPlugin {
        @Override
        public void setTreeReportList(TreeReportListEvent event) {
            // Marks the list as a tree whose expand control sits in the name column.
            event.setTreeReportList(true);
            event.setTreeExpandColId("name");
        }
    }

    public static class ListQuery extends AbstractReportListDataPlugin {
        @Override
        public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
            // Rows in output order: each organization row, then its bills in bill number order. A
            // bill whose org is not among the organizations read here is not listed.
            List<Object[]> rows = new ArrayList<>();
            for (DynamicObject org : ORM.create().query("bos_org", "id, name", null, "number")) {
                // An organization's row id is o plus its id, so id 100 gives o100. Its bills use
                // their bare ids and point to o100 through pid.
                String orgRow = "o" + org.get("id");
                List<Object[]> bills = new ArrayList<>();
                // The total starts at zero, so an organization without bills still gets a row,
                // with amount 0.
                BigDecimal total = BigDecimal.ZERO;
                for (DynamicObject bill : ORM.create().query("sample_bill", "id, billno, amount",
                        new QFilter[]{new QFilter("org", "=", org.get("id"))}, "billno")) {
                    bills.add(new Object[]{String.valueOf(bill.get("id")), orgRow, bill.get("billno"), bill.get("amount")});
                    // Each amount is cast to BigDecimal. A null amount makes add throw.
                    total = total.add((BigDecimal) bill.get("amount"));
                }
                // The organization row is added only after its bills are summed, so bills of 10.00
                // and 5.50 give it 15.50. pid 0 makes it a top-level row.
                rows.add(new Object[]{orgRow, "0", org.get("name"), total});
                rows.addAll(bills);
            }
            // The field order rowid, pid, name, amount matches every row array built above.
            return new ListDataSet(new RowMeta(new Field[]{new Field("rowid", String.class), new Field("pid", String.class),
                new Field("name", String.class), new Field("amount", BigDecimal.class)}), rows);
        }
    }

    public static class TreeQuery extends AbstractReportListDataPlugin {
        @Override
        public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
            List<Object[]> nodes = new ArrayList<>();
            // A single root node all with parent 0. Each organization node sits under it with the
            // same o-prefixed id as its list row.
            nodes.add(new Object[]{"all", "0", "All organizations"});
            for (DynamicObject org : ORM.create().query("bos_org", "id, name", null, "number")) {
                nodes.add(new Object[]{"o" + org.get("id"), "all", org.get("name")});
            }
            // The tree's third field is text, where the list's is name.
            return new ListDataSet(new RowMeta(new Field[]{new Field("rowid", String.class), new Field("pid", String.class),
                new Field("text", String.class)}), nodes);
        }
    }
}
