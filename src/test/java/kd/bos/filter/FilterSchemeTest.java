/*
 * Drives the list page's filter container with JSON requests to save, load, make default, share
 * and delete filter schemes of sample_bill, then checks both the actions sent back and the rows
 * that later pages render. Small helpers build the requests (call, save) and switch the current
 * user (openAs). The current user lives in the shared RequestContext, so tests that switch users
 * set user 1 back, and the after-each hook deletes every saved scheme so each test starts with
 * none. Order matters inside each test: a scheme is saved before it is loaded, shared or
 * defaulted, and a default shows only on a page opened after it is set.
 */
package kd.bos.filter;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.billnos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.example.Page;
import kd.bos.list.query.SchemeQuery;

/** The filter schemes of the list page: save, load, default, delete, share. */
class FilterSchemeTest {
    /**
     * One condition on billstatus with value C; under the sample data it leaves four of the ten
     * bills, the four the first test expects.
     */
    private static final String AUDITED = "[{'FieldName':['billstatus'],'Compare':['105'],'Value':['C']}]";

    /**
     * Strings are wrapped in single quotes and anything else is appended through its toString, so
     * call("setDefaultScheme", "x", true) ends in 'args':['x',true]}; a string that is itself
     * JSON, such as "[]", gets quoted too.
     */
    private static String call(String method, Object... args) {
        StringBuilder json = new StringBuilder("{'key':'filtercontainerap','method':'" + method + "','args':[");
        for (int i = 0; i < args.length; i++) {
            // Puts a comma before every argument but the first.
            json.append(i > 0 ? "," : "").append(args[i] instanceof String ? "'" + args[i] + "'" : args[i]);
        }
        return json.append("]}").toString();
    }

    /**
     * The empty id makes this a new scheme named Audited; the new id is read from the updateScheme
     * action, and null comes back when that action is missing, as when the save is refused.
     */
    private static String save(Page page, String rows, boolean isDefault) {
        Map<String, Object> saved = arg(page.send("{'key':'filtercontainerap','method':'saveScheme','args':[{'id':'','name':'Audited',"
                + "'scheme':" + rows + ",'entryEntity':'sample_bill','isDefault':" + isDefault + "}]}"), "updateScheme");
        return saved == null ? null : (String) saved.get("id");
    }

    /**
     * The user is set before the page is built, so the page opens as that user; callers or the
     * after-each hook must set user 1 back.
     */
    private static Page openAs(long userId) throws IOException {
        RequestContext.get().setCurrUserId(userId);
        return new Page("list");
    }

    /**
     * Switches to user 1 before deleting every scheme saved for sample_bill, so no scheme or
     * default leaks into the next test; the messages gathered in the StringBuilder are ignored.
     */
    @AfterEach
    void deleteSchemesAndComeBackAsAdmin() {
        RequestContext.get().setCurrUserId(1);
        FilterModel model = new FilterModel();
        for (FilterScheme scheme : new SchemeQuery().getSchemeList("sample_bill")) {
            model.deleteScheme(scheme.getId(), new StringBuilder());
        }
    }

    @Test
    void aSchemeMadeDefaultOpensTheNextPageUntilItIsDeleted() throws IOException {
        Page page = new Page("list");
        String id = save(page, AUDITED, false);
        Map<String, List<Map<String, List<Object>>>> loaded = arg(page.send(call("loadScheme", id)), "loadScheme");
        assertEquals("C", loaded.get("scheme").get(0).get("Value").get(0));
        page.send(call("setDefaultScheme", id, true));
        // A page opened after the scheme became default applies it at once, so only the four
        // status-C bills render.
        Page next = new Page("list");
        assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007", "SO-010"), billnos(next.rendered));
        assertEquals(id, arg(next.send(call("deleteScheme", id)), "deleteScheme"));
        // Once the scheme is deleted, a new page opens unfiltered with all ten bills and an empty
        // scheme list.
        Page after = new Page("list");
        assertEquals(10, billnos(after.rendered).size());
        assertEquals(Collections.emptyList(), ((Map<?, ?>) arg(after.rendered, "loadSchemeList")).get("schemes"));
    }

    @Test
    void aSchemeWithoutTheMandatoryStatusIsNotSaved() throws IOException {
        Page page = new Page("list");
        List<Map<String, Object>> actions = page.send("{'key':'filtercontainerap','method':'saveScheme','args':[{'id':'','name':'Acme',"
                + "'scheme':[{'FieldName':['customer'],'Compare':['17'],'Value':['201']}],'entryEntity':'sample_bill'}]}");
        // The condition has no status field, so the save is refused with the required-field error
        // and nothing is stored.
        assertEquals("“Status”字段为必录字段过滤条件，请在过滤条件中配置该字段。", ((List<?>) arg(actions, "showErrorNotification")).get(0));
        assertEquals(Collections.emptyList(), new SchemeQuery().getSchemeList("sample_bill"));
    }

    @Test
    void aSchemeSharedWithAnotherUserCanBecomeThatUsersDefaultButNotBeChangedByThem() throws IOException {
        Page page = new Page("list");
        String id = save(page, AUDITED, false);
        // Sharing opens the share form; closing it with user 2 in the list marks the scheme
        // shared.
        assertEquals("bos_filterscheme_share", ((Map<?, ?>) arg(page.send(call("shareScheme", id)), "showForm")).get("formId"));
        assertEquals(true, ((Map<?, ?>) arg(page.send("{'close':{'users':[2]}}"), "updateScheme")).get("isShare"));
        Page lee = openAs(2);
        // User 2 may make the shared scheme their own default, so their next page shows the four
        // filtered bills, but changing the share is refused because user 2 did not create it.
        lee.send(call("setDefaultScheme", id, true));
        assertEquals(4, billnos(openAs(2).rendered).size());
        assertEquals("只能修改自己创建的方案。", ((List<?>) arg(lee.send(call("updateShareScheme", id)), "showErrorNotification")).get(0));
        // Back as the creator, closing the share form with no users unshares the scheme, and user
        // 2's next page is unfiltered again, so their default went with the share.
        RequestContext.get().setCurrUserId(1);
        page.send(call("updateShareScheme", id));
        assertEquals(false, ((Map<?, ?>) arg(page.send("{'close':{'users':[]}}"), "updateScheme")).get("isShare"));
        assertEquals(10, billnos(openAs(2).rendered).size());
    }

    @Test
    void aFixedSchemeBecomesTheDefaultOfAUserThroughANewShareRow() throws IOException {
        // A fixed scheme saved through the model directly rather than through a page.
        FilterScheme fixed = new FilterScheme();
        fixed.setFormId("sample_bill");
        fixed.setSchemeName("All audited");
        fixed.setFixed(true);
        new FilterModel().saveScheme(fixed, new StringBuilder());
        // Making the fixed scheme user 2's default raises no exception and records a share row
        // that maps its id to 1 for user 2.
        List<Map<String, Object>> actions = openAs(2).send(call("setDefaultScheme", fixed.getId(), true));
        assertNull(arg(actions, "exception"));
        assertEquals(Collections.singletonMap(fixed.getId(), 1), new SchemeQuery().getShareSchemeMap(2, Collections.singletonList(fixed.getId())));
    }

    @Test
    void aSchemeSearchAfterTheKeptSchemeWasDeletedElsewhereShowsTheError() throws IOException {
        Page page = new Page("list");
        String id = save(page, AUDITED, false);
        // The search sends an empty fast filter, the status-C rows and the entity, with the scheme
        // id in the page state filled in through %s.
        String search = "{'key':'filtercontainerap','method':'schemeSearch','args':[[]," + AUDITED + ",'sample_bill'],'state':{'schemeId':'%s'}}";
        assertEquals(4, billnos(page.send(String.format(search, id))).size());
        // A second page deletes the scheme while the first page still keeps its id.
        new Page("list").send(call("deleteScheme", id));
        // call quotes each "[]" as a string, and the replace turns them back into JSON arrays; no
        // state is sent, so the page searches with the id it kept and gets the deletion error and
        // no data.
        List<Map<String, Object>> actions = page.send(call("schemeSearch", "[]", "[]", "sample_bill").replace("'[]'", "[]"));
        assertEquals("该过滤方案被创建人员删除，请刷新该页面后使用。", ((List<?>) arg(actions, "showErrorNotification")).get(0));
        assertNull(arg(actions, "data"));
        // A fresh page that sends the deleted id in its state gets the same error.
        assertEquals("该过滤方案被创建人员删除，请刷新该页面后使用。",
                ((List<?>) arg(new Page("list").send(String.format(search, id)), "showErrorNotification")).get(0));
    }
}
