/*
 * Exercises the sample_bill list page through billlistap requests: header filters and sorts,
 * distinct-value lists, the user's column settings, reading posted selections, plain-text reveal
 * of a masked field, card editors, partner lookup, masking by field permission, and columns served
 * by a column service on the approvals page. Several requests carry 'user' to act as user 2, and
 * one test sets the current user directly, so the after-each hook sets user 1 back and clears user
 * 1's saved column settings before the next test.
 */
package kd.bos.list;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.billnos;
import static kd.bos.example.Page.column;
import static kd.bos.example.Page.gridColumns;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.example.Page;
import kd.bos.userconfig.UserConfigQuery;

/** The list's header filters and sorts, value lists, column settings, selection, privacy and other views. */
class ListJobsTest {
    /**
     * Takes field, compare code and the value list; the values are inserted as written, so strings
     * must be quoted and "" gives an empty value list.
     */
    private static final String FILTER = "{'key':'billlistap','method':'getGridDataByFilter','args':[[{'FieldName':['%s'],'Compare':['%s'],'Value':[%s]}]]}";

    @AfterEach
    void forgetTheUserAndTheirSettings() {
        RequestContext.get().setCurrUserId(1L);
        new UserConfigQuery().saveUserConfig("sample_bill", 1L, null);
    }

    /**
     * Returns the bill numbers of the rows rendered after the filter.
     */
    private static List<Object> filter(Page page, String field, String compare, String values) {
        return billnos(page.send(String.format(FILTER, field, compare, values)));
    }

    private static List<Object> dataIndexes(List<Map<String, Object>> columns) {
        return columns.stream().map(c -> c.get("dataIndex")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> values(List<Map<String, Object>> actions) {
        return new ArrayList<>((Collection<Object>) ((Map<String, Object>) arg(actions, "setListEnumFilterItems")).get("data"));
    }

    @Test
    void headerFiltersNarrowTheRowsResetAndRefuseAColumnTheUserMayNotRead() throws IOException {
        Page page = new Page("list");
        assertEquals(Arrays.asList("SO-001", "SO-003", "SO-007", "SO-010"), filter(page, "customer_name", "59", "'Acme'"));
        // Header filters combine: this keeps the bills of the first filter that have status C.
        assertEquals(Arrays.asList("SO-003", "SO-007", "SO-010"), filter(page, "billstatus", "105", "'C'"));
        // An empty value list drops the customer filter while the status filter stays, leaving the
        // four status-C bills.
        assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007", "SO-010"), filter(page, "customer_name", "59", ""));
        // After a refresh sent as user 2, an amount filter is refused with the permission error,
        // and the last refresh still shows the four rows of the earlier filter, so the refused
        // filter changed nothing.
        page.send("{'key':'billlistap','method':'refresh','user':2}");
        List<Map<String, Object>> refused = page.send(String.format(FILTER, "amount", "20", "'100'"));
        assertEquals(Collections.singletonList("无权限按字段Amount过滤。"), arg(refused, "showErrorNotification"));
        assertEquals(4, billnos(page.send("{'key':'billlistap','method':'refresh'}")).size());
    }

    @Test
    void headerSortOrdersTheRowsByTheColumnBothWays() throws IOException {
        Page page = new Page("list");
        // Directions 1 and 2 sort the amount column in opposite orders, and 0 returns to the
        // unsorted order with SO-001 first.
        assertEquals(Arrays.asList("SO-006", "SO-010", "SO-004"),
                billnos(page.send("{'key':'billlistap','method':'setRowSort','args':['amount',1]}")).subList(0, 3));
        assertEquals(Arrays.asList("SO-005", "SO-007", "SO-003"),
                billnos(page.send("{'key':'billlistap','method':'setRowSort','args':['amount',2]}")).subList(0, 3));
        assertEquals("SO-001", billnos(page.send("{'key':'billlistap','method':'setRowSort','args':['amount',0]}")).get(0));
    }

    @Test
    void valueListsHoldTheColumnsDistinctValuesSearchedPagedAndRenewedAfterAFilterChange() throws IOException {
        Page page = new Page("list");
        // Arguments are the column, the search text and a page index.
        String request = "{'key':'billlistap','method':'getEnumFilterItems','args':['%s','%s',%d]}";
        assertEquals(Arrays.asList("Acme", "Globex", "Initech"), values(page.send(String.format(request, "customer_name", "", 0))));
        // The search "GLO" finds a value written in mixed case, so matching ignores case; page 1
        // starts from the second value.
        assertEquals(Arrays.asList("Globex"), values(page.send(String.format(request, "customer_name", "GLO", 0))));
        assertEquals(Arrays.asList("Globex", "Initech"), values(page.send(String.format(request, "customer_name", "", 1))));
        assertEquals("2026-05-30", values(page.send(String.format(request, "billdate", "", 0))).get(0));
        // After the status filter the value list is built again from the remaining rows, so one
        // customer drops out.
        filter(page, "billstatus", "105", "'C'");
        assertEquals(Arrays.asList("Acme", "Globex"), values(page.send(String.format(request, "customer_name", "", 0))));
    }

    @Test
    void theUsersColumnSettingsOrderAndHideTheGridsColumns() throws IOException {
        Page page = new Page("list");
        // Opens the column settings; the close payload moves amount and billno to the front and
        // hides billdate with visible 0, other columns keep their order, and three setting rows
        // are stored.
        page.send("{'key':'billlistap','method':'listFieldsControl'}");
        List<Map<String, Object>> rendered = page.send("{'close':[{'listFieldKey':'amount','seq':0,'visible':255},"
                + "{'listFieldKey':'billno','seq':1,'visible':255},{'listFieldKey':'billdate','seq':2,'visible':0}]}");
        assertEquals(Arrays.asList("amount", "billno", "billstatus", "customer_name", "people", "contact", "operations"),
                dataIndexes(gridColumns(rendered)));
        assertEquals(3, ListSettingFetcher.getListFieldsControlColumns("sample_bill", "", false).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSettingInALaterGroupOfTheUsersSettingsIsFound() throws IOException {
        // The setting for org.name is the second child of the people group, after an unrelated
        // item; it is still found and hides the first child column of people.
        new UserConfigQuery().saveUserConfig("sample_bill", 1L, ("[{'listFieldKey':'people','items':[{'listFieldKey':'x','items':[]},"
                + "{'listFieldKey':'org.name','seq':0,'visible':0}]}]").replace('\'', '"'));
        List<Map<String, Object>> people = (List<Map<String, Object>>) gridColumns(new Page("list").rendered).stream()
                .filter(c -> "people".equals(c.get("dataIndex"))).findFirst().get().get("children");
        assertEquals(0, people.get(0).get("vi"));
    }

    @Test
    void hidingAFilteredColumnDropsItsFilter() throws IOException {
        Page page = new Page("list");
        filter(page, "customer_name", "59", "'Acme'");
        page.send("{'key':'billlistap','method':'listFieldsControl'}");
        // Hiding the filtered customer column drops its filter, so all ten bills return.
        assertEquals(10, billnos(page.send("{'close':[{'listFieldKey':'customer.name','seq':4,'visible':0}]}")).size());
    }

    @Test
    void selectedAndFocusedRowsAreReadFromThePostedRows() throws IOException {
        Page page = new Page("list");
        // selectedRows holds row keys, and selDatas holds id, number, date, amount and status for
        // each selected row in the same order.
        List<ListSelectedRow> rows = arg(page.send("{'key':'billlistap','method':'getSelectedRows','state':{'selectedRows':[1,3],"
                + "'selDatas':[[1002,'SO-002','2026-01-09',80,'B'],[1004,'SO-004','2026-02-14',45,'A']]}}"), "return");
        assertEquals(Arrays.asList(1002L, 1004L), rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
        assertEquals("SO-004", rows.get(1).getBillNo());
        assertEquals("A", rows.get(1).getBillStatus());
        assertEquals(3, rows.get(1).getRowKey());
        ListSelectedRow focused = arg(page.send("{'key':'billlistap','method':'getFocusRow','state':{'focusRow':2,"
                + "'rowData':[1003,'SO-003','2026-02-01',310.25,'C']}}"), "return");
        assertEquals(1003L, focused.getPrimaryKeyValue());
        // A focused bill row has no entry primary key.
        assertNull(focused.getEntryPrimaryKeyValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aPrivateFieldIsMaskedAndRevealedOnlyToAUserWhoMayDecrypt() throws IOException {
        Page page = new Page("list");
        // The phone is masked in the rendered data; getPlainText takes a row index, the field and
        // an empty list, and returns the plain value in fieldstates.
        assertEquals("13*******11", column(arg(page.rendered, "data"), "phone").get(0));
        Map<String, Object> plain = arg(page.send("{'key':'billlistap','method':'getPlainText','args':[2,'phone',[]]}"), "setPlainText");
        assertEquals("13900003333", ((List<Map<String, Object>>) plain.get("fieldstates")).get(0).get("v"));
        // the whole first page, part-filled (10 rows, 20 a page)
        List<Map<String, Object>> all = page.send("{'key':'billlistap','method':'getPlainText','args':[-1,'phone',[]]}");
        List<Object> revealed = all.stream().map(a -> ((List<Map<String, Object>>) ((Map<String, Object>) ((List<Object>) a.get("args")).get(0))
                .get("fieldstates")).get(0).get("v")).collect(Collectors.toList());
        assertEquals(10, revealed.size());
        assertEquals(Arrays.asList("13800001111", "13800002222", "13900003333"), revealed.subList(0, 3));
        // For user 2 no plain value is sent, only the permission error.
        List<Map<String, Object>> refused = page.send("{'key':'billlistap','method':'getPlainText','args':[2,'phone',[]],'user':2}");
        assertNull(arg(refused, "setPlainText"));
        assertEquals(Collections.singletonList("No permission to view the plain text of phone"), arg(refused, "showErrorNotification"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aCardListSendsEachFieldsEditor() throws IOException {
        // Card items are keyed by dataIndex; each carries its editor type, and the status combo
        // has four options.
        Map<String, Object> cards = arg(new Page("cardlist").rendered, "createCardView");
        Map<String, Map<String, Object>> editors = ((List<Map<String, Object>>) cards.get("items")).stream()
                .collect(Collectors.toMap(i -> (String) i.get("dataIndex"), i -> (Map<String, Object>) i.get("editor")));
        assertEquals("number", editors.get("amount").get("type"));
        assertEquals("date", editors.get("billdate").get("type"));
        assertEquals("combo", editors.get("billstatus").get("type"));
        assertEquals(4, ((List<?>) editors.get("billstatus").get("st")).size());
    }

    @Test
    void aBaseDataColumnsValuesAreSearchedInTheBaseData() throws IOException {
        Page page = new Page("list");
        // The search text "o" is looked up in the customer base data, giving a single value.
        assertEquals(Arrays.asList("Globex"), values(page.send("{'key':'billlistap','method':'getBaseDataItems','args':['customer_name','o',0]}")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aPartnerLookupMarksTheCustomersTheUserMayNotPick() throws IOException {
        // User 1 has no items marked on the lookup; a refresh as user 2 marks one customer and
        // keeps the same list as JSON in the page cache.
        Page page = new Page("lookup");
        assertEquals(Collections.emptyList(), ((Map<String, Object>) arg(page.rendered, "setAuthorizedData")).get("items"));
        Map<String, Object> authorized = arg(page.send("{'key':'billlistap','method':'refresh','user':2}"), "setAuthorizedData");
        assertEquals(Arrays.asList("203"), authorized.get("items"));
        assertEquals("[\"203\"]", page.view.getPageCache().get("sample_bill__partners"));
    }

    @Test
    void anAmountTheUserMayNotReadIsMaskedInEveryRow() throws IOException {
        // User 1 sees amounts as decimals; user 2 sees the mask in each of the ten rows, and the
        // after-each hook sets user 1 back.
        assertEquals(Arrays.asList(new BigDecimal("120.50"), new BigDecimal("80.00")), column(arg(new Page("list").rendered, "data"), "amount").subList(0, 2));
        RequestContext.get().setCurrUserId(2L);
        List<Object> amounts = column(arg(new Page("list").rendered, "data"), "amount");
        assertEquals(Collections.nCopies(10, "******"), amounts);
    }

    @Test
    void approverAndRegionCellsArePackedByTheirColumnService() throws IOException {
        // Approver and region cells come from their column service; rows without an approver get
        // null.
        Map<String, Object> data = arg(new Page("approvals").rendered, "data");
        assertEquals(Arrays.asList(null, null, "Admin", null, "Lee"), column(data, "approver").subList(0, 5));
        assertEquals(Arrays.asList("Beijing", "Shanghai", "Shanghai"), column(data, "region").subList(0, 3));
    }

    @Test
    void approverAndRegionColumnsAreFilteredAndSortedThroughTheirColumnService() throws IOException {
        Page page = new Page("approvals");
        List<Map<String, Object>> columns = gridColumns(page.rendered);
        // Both service-backed columns offer two filter items, and filtering and sorting on them go
        // through the same service.
        assertEquals(2, ((List<?>) columns.get(1).get("filterItems")).size());
        assertEquals(2, ((List<?>) columns.get(2).get("filterItems")).size());
        assertEquals(Arrays.asList("SO-003", "SO-007"), filter(page, "approver", "67", "'1'"));
        assertEquals(Arrays.asList("SO-003", "SO-007"), filter(page, "region", "59", "'Shang'"));
        assertEquals(Arrays.asList("SO-002", "SO-003", "SO-007"), filter(page, "approver", "67", ""));
        assertEquals(Arrays.asList("SO-007", "SO-003", "SO-002"),
                billnos(page.send("{'key':'billlistap','method':'setRowSort','args':['region',2]}")));
    }
}
