/*
 * Runs the report page's grid jobs end to end. Each test opens the page, reads the actions of the
 * first build from rendered, then sends JSON requests to the reportlistap control and checks the
 * rows, columns and filter items in the reply. It covers the initial columns and first rows, data
 * windows and paging, header sort, header filters including a refused quote, and the enum filter
 * list with its search key and its pages. The long-column test adds rows to the sample entities
 * and deletes them in a finally block, so the other tests again see the ten sample bills.
 */
package kd.bos.report;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.example.Main;
import kd.bos.example.Page;
import kd.bos.example.SampleData;
import kd.bos.orm.ORM;

/** The report page's jobs, run as the start runs them: open the page, then send client requests. */
class ReportPageTest {
    private Page page;

    @BeforeEach
    void open() throws IOException {
        page = new Page("report");
    }

    /**
     * Bill numbers of the rows in a reply's 'data' action, in row order.
     */
    private List<Object> billnos(List<Map<String, Object>> actions) {
        return column(arg(actions, "data"), "billno");
    }

    @Test
    @SuppressWarnings("unchecked")
    void openingTheReportBuildsTheGridAndItsFirstWindow() {
        // The first build calls createGridColumns on the client, with the column list inside its
        // first argument.
        Map<String, Object> meta = arg(page.rendered, "InvokeControlMethod");
        assertEquals("createGridColumns", meta.get("methodname"));
        List<Map<String, Object>> columns = (List<Map<String, Object>>) ((Map<String, Object>[]) meta.get("args"))[0].get("columns");
        assertEquals(Arrays.asList("fseq", "billno", "billdate", "customer", "billstatus", "amount", "phone"),
                columns.stream().map(c -> c.get("dataIndex")).collect(Collectors.toList()));
        Map<String, Object> data = arg(page.rendered, "data");
        assertEquals(10, data.get("datacount"));
        // Cells 2 to 6 of the first row run from billno to amount as display text: the status
        // combo's caption and the amount with two decimals.
        assertEquals(Arrays.asList("SO-001", "2026-01-05", "Acme", "Saved", "120.50"),
                ((List<List<Object>>) data.get("rows")).get(0).subList(2, 7));
        // The totals row comes with the first build; 2451.89 is the sum of the ten amounts.
        assertEquals("2451.89", ((List<Map<String, Object>>) data.get("floatBottomData")).get(0).get("amount"));
    }

    @Test
    void dataWindowsAndPagesReturnTheirRows() {
        // The arguments are start and count: start 3, count 2 gives the fourth and fifth rows.
        Map<String, Object> window = arg(page.send("{'key':'reportlistap','method':'getVirtualData','args':[3,2]}"), "setVirtualData");
        assertEquals(Arrays.asList("SO-004", "SO-005"), column(window, "billno"));
        // A page size of 4 reloads from the first page.
        assertEquals(Arrays.asList("SO-001", "SO-002", "SO-003", "SO-004"),
                billnos(page.send("{'key':'reportlistap','method':'setPageSize','args':[4]}")));
        // With four rows a page, page 3 starts at row 9, leaving only the last two of the ten.
        assertEquals(Arrays.asList("SO-009", "SO-010"),
                billnos(page.send("{'key':'reportlistap','method':'setPageIndex','args':[3]}")));
    }

    @Test
    void headerSortOrdersByTheColumnAndZeroRestoresQueryOrder() {
        // Direction 1 sorts ascending, 2 descending, and 0 restores the query's order; each is
        // checked on the first three rows.
        List<Object> asc = billnos(page.send("{'key':'reportlistap','method':'setRowSort','args':['amount',1]}"));
        assertEquals(Arrays.asList("SO-006", "SO-010", "SO-004"), asc.subList(0, 3));
        List<Object> desc = billnos(page.send("{'key':'reportlistap','method':'setRowSort','args':['amount',2]}"));
        assertEquals(Arrays.asList("SO-005", "SO-007", "SO-003"), desc.subList(0, 3));
        List<Object> restored = billnos(page.send("{'key':'reportlistap','method':'setRowSort','args':['amount',0]}"));
        assertEquals(Arrays.asList("SO-001", "SO-002", "SO-003"), restored.subList(0, 3));
    }

    @Test
    void headerFilterKeepsMatchingRowsAndRefusesAQuote() {
        // Each filter item holds lists of field, compare code and value; code '105' on billstatus
        // with value C keeps four bills.
        List<Map<String, Object>> actions = page.send("{'key':'reportlistap','method':'getGridDataByFilter',"
                + "'args':[[{'FieldName':['billstatus'],'Compare':['105'],'Value':['C']}]]}");
        assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007", "SO-010"), billnos(actions));
        // Sent with double quotes because the value itself holds a single quote, which the
        // single-quoted form used by send could not carry.
        List<Map<String, Object>> refused = Main.request(page.view, "{\"key\":\"reportlistap\",\"method\":\"getGridDataByFilter\","
                + "\"args\":[[{\"FieldName\":[\"billno\"],\"Compare\":[\"59\"],\"Value\":[\"O'1\"]}]]}");
        List<Object> tip = arg(refused, "showTipNotification");
        assertTrue(tip.get(0).toString().contains("'"));
        // The reply is the tip notification alone, with no data action, and its text shows the
        // quote.
        assertEquals(1, refused.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void enumFilterItemsAreTheColumnsDistinctValuesNarrowedBySearchKey() {
        // The arguments are column, search key and start; an empty key returns the three distinct
        // customers.
        Map<String, Object> all = arg(page.send("{'key':'reportlistap','method':'getEnumFilterItems','args':['customer','',0]}"),
                "setEnumFilterItems");
        assertEquals(Arrays.asList("Acme", "Globex", "Initech"), new ArrayList<>((Collection<Object>) all.get("data")));
        // The key 'Gl' leaves the one customer that matches it.
        Map<String, Object> narrowed = arg(page.send("{'key':'reportlistap','method':'getEnumFilterItems','args':['customer','Gl',0]}"),
                "setEnumFilterItems");
        assertEquals(Arrays.asList("Globex"), new ArrayList<>((Collection<Object>) narrowed.get("data")));
        // under another column's header filter, the list holds the values of every row it reads
        page.send("{'key':'reportlistap','method':'getGridDataByFilter','args':[[{'FieldName':['amount'],'Compare':['20'],'Value':[100]},"
                + "{'FieldName':['customer'],'Compare':['67'],'Value':['Acme']}]]}");
        Map<String, Object> billnos = arg(page.send("{'key':'reportlistap','method':'getEnumFilterItems','args':['billno','',0]}"),
                "setEnumFilterItems");
        assertEquals(10, ((Collection<Object>) billnos.get("data")).size());
        assertTrue(((Collection<Object>) billnos.get("data")).contains("SO-007"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void enumFilterPagesTogetherShowEveryValueOfALongColumn() throws IOException {
        // 410 more customers, the first ten without a name, each on one more order
        MainEntityType customers = EntityMetadataCache.getDataEntityType("sample_customer");
        MainEntityType bills = EntityMetadataCache.getDataEntityType("sample_bill");
        // Customer i gets id 2000+i; bill SX-i (three digits) gets id 9000+i, points at that
        // customer and has amount 1.
        for (int i = 0; i < 410; i++) {
            SampleData.save(customers, JSON.parseObject(String.format("{'id':%d,'number':'N%d','name':'%s'}", 2000 + i, i, i < 10 ? "" : "Customer " + i)));
            SampleData.save(bills, JSON.parseObject(String.format("{'id':%d,'billno':'SX-%03d','customer':%d,'amount':'1'}", 9000 + i, i, 2000 + i)));
        }
        Set<Object> shown = new HashSet<>();
        try {
            // The page is opened again after saving, so its query includes the added rows.
            page = new Page(Main.open("report", Collections.emptyList()));
            // Item requests start at 0, 200 and 400, and the union of their items is checked
            // below.
            for (int start : new int[]{0, 200, 400}) {
                Map<String, Object> items = arg(page.send("{'key':'reportlistap','method':'getEnumFilterItems','args':['customer',''," + start + "]}"),
                        "setEnumFilterItems");
                shown.addAll((Collection<Object>) items.get("data"));
            }
        } finally {
            // The added rows are deleted even if a request fails, so other tests still see only
            // the sample data.
            ORM.create().delete("sample_bill", IntStream.range(9000, 9410).boxed().toArray());
            ORM.create().delete("sample_customer", IntStream.range(2000, 2410).boxed().toArray());
        }
        // 403 is the 3 sample customers plus the 400 named new ones: the ten customers with an
        // empty name add no item.
        assertEquals(403, shown.size());
    }
}
