/*
 * Checks the bill list page end to end through Page. Opening the page renders the grid columns
 * with their editors and the first page of data, and the filter panel lists its common and fast
 * conditions. commonSearch messages rebind the data, and the search test counts entries of the log
 * service obtained from ServiceFactory. The parameter test writes a bill parameter before building
 * a page and clears it again in a finally block, so later pages read the default.
 */
package kd.bos.list;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.billnos;
import static kd.bos.example.Page.column;
import static kd.bos.example.Page.gridColumns;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.example.Page;
import kd.bos.log.api.ILogService;
import kd.bos.metadata.list.FlexListColumnAp;
import kd.bos.param.ParameterReader;
import kd.bos.service.ServiceFactory;

/** The list page: the bill list built from its design-time controls, with its filter panel. */
class ListPageTest {
    /**
     * Returns the first column whose dataIndex equals the key; get() throws NoSuchElementException
     * when none matches, so a missing column fails the test instead of yielding null.
     */
    private static Map<String, Object> byIndex(List<Map<String, Object>> columns, String dataIndex) {
        return columns.stream().filter(c -> dataIndex.equals(c.get("dataIndex"))).findFirst().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    void theListRendersItsColumnsWithTheirEditorsAndItsFirstPage() throws IOException {
        Page page = new Page("list");
        // The first argument of each updateControlMetadata action is a list whose first element is
        // the control key; exactly these two keys must appear, in this order.
        List<Object> updated = page.rendered.stream().filter(a -> "updateControlMetadata".equals(a.get("method")))
                .map(a -> ((List<Object>) ((List<Object>) a.get("args")).get(0)).get(0)).collect(Collectors.toList());
        assertEquals(Arrays.asList("filtercontainerap", "gridview"), updated);
        List<Map<String, Object>> columns = gridColumns(page.rendered);
        assertEquals(Arrays.asList("billno", "billdate", "amount", "billstatus", "customer_name", "people", "contact", "operations"),
                columns.stream().map(c -> c.get("dataIndex")).collect(Collectors.toList()));
        assertEquals("date", ((Map<?, ?>) byIndex(columns, "billdate").get("editor")).get("type"));
        Map<?, ?> amount = (Map<?, ?>) byIndex(columns, "amount").get("editor");
        // The amount editor carries sc 2 and the amount column carries sum 1, as the page renders
        // them.
        assertEquals(2, amount.get("sc"));
        assertEquals(1, byIndex(columns, "amount").get("sum"));
        // The billstatus editor's st is a list of items whose first element is the value; only the
        // first three are checked, so more items may follow.
        List<List<Object>> store = (List<List<Object>>) ((Map<?, ?>) byIndex(columns, "billstatus").get("editor")).get("st");
        assertEquals(Arrays.asList("A", "B", "C"), store.subList(0, 3).stream().map(i -> i.get(0)).collect(Collectors.toList()));
        // The people column groups two child columns, and the contact column has two items.
        assertEquals(2, ((List<?>) byIndex(columns, "people").get("children")).size());
        assertEquals(2, ((List<?>) byIndex(columns, "contact").get("items")).size());
        assertEquals("operate", ((Map<?, ?>) byIndex(columns, "operations").get("editor")).get("type"));
        // datacount counts all ten bills while only row 0 is read through column.
        Map<String, Object> data = arg(page.rendered, "data");
        assertEquals(10, data.get("datacount"));
        assertEquals("Acme", column(data, "customer_name").get(0));
        assertEquals("2026-01-05", column(data, "billdate").get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theFilterPanelRendersTheCommonAndFastFilterColumns() throws IOException {
        Page page = new Page("list");
        Map<String, Object> panel = arg(page.rendered, "createFilterColumns");
        List<Map<String, Object>> common = (List<Map<String, Object>>) ((Map<String, Object>) panel.get("common")).get("conditions");
        assertEquals(Arrays.asList("billstatus", "customer"), common.stream().map(c -> c.get("fieldName")).collect(Collectors.toList()));
        assertEquals(3, ((List<?>) common.get(0).get("items")).size());
        List<Map<String, Object>> fast = (List<Map<String, Object>>) ((Map<String, Object>) panel.get("fast")).get("conditions");
        assertEquals("billno", fast.get(0).get("fieldName"));
    }

    @Test
    void commonAndFastSearchesRebindTheListAndTheFastSearchIsLogged() throws IOException {
        Page page = new Page("list");
        ILogService.StandIn log = (ILogService.StandIn) ServiceFactory.getService(ILogService.class);
        // Taken after the page is open, so only the searches below are counted.
        int logged = log.getLogs().size();
        // A status filter in the second argument list leaves the log count unchanged; a billno
        // filter in the first list narrows the rows to SO-010 and adds exactly one log entry.
        assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007", "SO-010"), billnos(page.send(
                "{'key':'filtercontainerap','method':'commonSearch','args':[[],[{'FieldName':['billstatus'],'Value':['C']}],'sample_bill']}")));
        assertEquals(logged, log.getLogs().size());
        assertEquals(Arrays.asList("SO-010"), billnos(page.send(
                "{'key':'filtercontainerap','method':'commonSearch','args':[[{'FieldName':['billno'],'Value':['10']}],[],'sample_bill']}")));
        assertEquals(logged + 1, log.getLogs().size());
        // With both lists empty, the earlier filters are dropped and all ten bills come back.
        assertEquals(10, billnos(page.send("{'key':'filtercontainerap','method':'commonSearch','args':[[],[],'sample_bill']}")).size());
    }

    @Test
    void theBillsFastSearchModeParameterReachesThePanel() throws IOException {
        // Saved before the page is built because the page reads it while rendering; the finally
        // block resets it even when the assertion fails.
        ParameterReader.saveBillParameter("sample_bill", Collections.singletonMap("fastsearchmode", "2"));
        try {
            assertEquals("2", ((Map<?, ?>) arg(new Page("list").rendered, "u")).get("fsm"));
        } finally {
            ParameterReader.saveBillParameter("sample_bill", Collections.emptyMap());
        }
    }

    @Test
    void aFlexColumnKeepsTheMaximumShownCountItsPropertiesCarry() {
        // No Page is needed here: the design-time control is built directly, and
        // buildRuntimeControl must return a FlexListColumn that keeps FlexMaxShow from the
        // properties map.
        FlexListColumnAp columnAp = new FlexListColumnAp();
        columnAp.setProperties(Collections.singletonMap("FlexMaxShow", 10));
        assertEquals(10, ((FlexListColumn) columnAp.buildRuntimeControl()).getFlexMaxShow());
    }
}
