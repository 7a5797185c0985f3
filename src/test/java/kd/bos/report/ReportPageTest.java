package kd.bos.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.example.Main;
import kd.bos.mvc.form.FormView;

/** The report page's jobs, run as the start runs them: open the page, then send client requests. */
class ReportPageTest {
    private FormView view;
    private List<Map<String, Object>> rendered;

    @BeforeEach
    void open() throws IOException {
        view = Main.open("report");
        rendered = view.getClientViewProxy().takeActions();
    }

    private List<Map<String, Object>> send(String request) {
        return Main.request(view, request);
    }

    @SuppressWarnings("unchecked")
    static <T> T arg(List<Map<String, Object>> actions, String method) {
        return (T) actions.stream().filter(a -> method.equals(a.get("method")))
                .map(a -> ((List<Object>) a.get("args")).get(0)).reduce((a, b) -> b).orElse(null);
    }

    @SuppressWarnings("unchecked")
    static List<Object> column(Map<String, Object> data, String field) {
        int index = ((Map<String, Integer>) data.get("dataindex")).get(field);
        return ((List<List<Object>>) data.get("rows")).stream().map(r -> r.get(index)).collect(Collectors.toList());
    }

    private List<Object> billnos(List<Map<String, Object>> actions) {
        return column(arg(actions, "data"), "billno");
    }

    @Test
    @SuppressWarnings("unchecked")
    void openingTheReportBuildsTheGridAndItsFirstWindow() {
        Map<String, Object> meta = arg(rendered, "InvokeControlMethod");
        assertEquals("createGridColumns", meta.get("methodname"));
        List<Map<String, Object>> columns = (List<Map<String, Object>>) ((Map<String, Object>[]) meta.get("args"))[0].get("columns");
        assertEquals(Arrays.asList("fseq", "billno", "billdate", "customer", "billstatus", "amount"),
                columns.stream().map(c -> c.get("dataIndex")).collect(Collectors.toList()));
        Map<String, Object> data = arg(rendered, "data");
        assertEquals(10, data.get("datacount"));
        assertEquals(Arrays.asList("SO-001", "2026-01-05", "Acme", "Saved", "120.50"),
                ((List<List<Object>>) data.get("rows")).get(0).subList(2, 7));
        assertEquals("2451.89", ((List<Map<String, Object>>) data.get("floatBottomData")).get(0).get("amount"));
    }

    @Test
    void dataWindowsAndPagesReturnTheirRows() {
        Map<String, Object> window = arg(send("{\"key\":\"reportlistap\",\"method\":\"getVirtualData\",\"args\":[3,2]}"), "setVirtualData");
        assertEquals(Arrays.asList("SO-004", "SO-005"), column(window, "billno"));
        assertEquals(Arrays.asList("SO-001", "SO-002", "SO-003", "SO-004"),
                billnos(send("{\"key\":\"reportlistap\",\"method\":\"setPageSize\",\"args\":[4]}")));
        assertEquals(Arrays.asList("SO-009", "SO-010"),
                billnos(send("{\"key\":\"reportlistap\",\"method\":\"setPageIndex\",\"args\":[3]}")));
    }

    @Test
    void headerSortOrdersByTheColumnAndZeroRestoresQueryOrder() {
        List<Object> asc = billnos(send("{\"key\":\"reportlistap\",\"method\":\"setRowSort\",\"args\":[\"amount\",1]}"));
        assertEquals(Arrays.asList("SO-006", "SO-010", "SO-004"), asc.subList(0, 3));
        List<Object> desc = billnos(send("{\"key\":\"reportlistap\",\"method\":\"setRowSort\",\"args\":[\"amount\",2]}"));
        assertEquals(Arrays.asList("SO-005", "SO-007", "SO-003"), desc.subList(0, 3));
        List<Object> restored = billnos(send("{\"key\":\"reportlistap\",\"method\":\"setRowSort\",\"args\":[\"amount\",0]}"));
        assertEquals(Arrays.asList("SO-001", "SO-002", "SO-003"), restored.subList(0, 3));
    }

    @Test
    void headerFilterKeepsMatchingRowsAndRefusesAQuote() {
        List<Map<String, Object>> actions = send("{\"key\":\"reportlistap\",\"method\":\"getGridDataByFilter\","
                + "\"args\":[[{\"FieldName\":[\"billstatus\"],\"Compare\":[\"105\"],\"Value\":[\"C\"]}]]}");
        assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007", "SO-010"), billnos(actions));
        List<Map<String, Object>> refused = send("{\"key\":\"reportlistap\",\"method\":\"getGridDataByFilter\","
                + "\"args\":[[{\"FieldName\":[\"billno\"],\"Compare\":[\"59\"],\"Value\":[\"O'1\"]}]]}");
        List<Object> tip = arg(refused, "showTipNotification");
        assertTrue(tip.get(0).toString().contains("'"));
        assertEquals(1, refused.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void enumFilterItemsAreTheColumnsDistinctValuesNarrowedBySearchKey() {
        Map<String, Object> all = arg(send("{\"key\":\"reportlistap\",\"method\":\"getEnumFilterItems\",\"args\":[\"customer\",\"\",0]}"),
                "setEnumFilterItems");
        assertEquals(Arrays.asList("Acme", "Globex", "Initech"), new ArrayList<>((java.util.Collection<Object>) all.get("data")));
        Map<String, Object> narrowed = arg(send("{\"key\":\"reportlistap\",\"method\":\"getEnumFilterItems\",\"args\":[\"customer\",\"Gl\",0]}"),
                "setEnumFilterItems");
        assertEquals(Arrays.asList("Globex"), new ArrayList<>((java.util.Collection<Object>) narrowed.get("data")));
    }
}
