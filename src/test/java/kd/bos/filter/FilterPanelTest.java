/*
 * Drives the list page's filter panel through JSON requests sent with Page and checks the actions
 * each answer carries: the bill numbers of the rows shown, the forms opened, the values set back
 * and the configs returned. Each test opens a fresh page, so the sample data is loaded again each
 * time. Tests that save a scheme or user settings remove them in a finally block, so the cleanup
 * runs even when an assertion fails.
 */
package kd.bos.filter;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.billnos;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.example.Page;
import kd.bos.filter.model.NlpAnalysisHttpResponse;

/** The filter panel's jobs on the list page besides its schemes. */
class FilterPanelTest {
    /**
     * Opening of every request: the panel's control key. Callers append the method, the args and
     * the closing brace.
     */
    private static final String KEY = "{'key':'filtercontainerap',";

    /** Sends the request, checks the form it opens and closes that with the data; the value set back. */
    private static Map<String, Object> pick(Page page, String request, String formId, String returned, String setMethod) {
        // The first send must answer with a showForm action for formId. The second send closes
        // that form with returned, and the first argument of the last setMethod action is
        // returned.
        assertEquals(formId, ((Map<?, ?>) arg(page.send(KEY + request), "showForm")).get("formId"));
        return arg(page.send("{'close':" + returned + "}"), setMethod);
    }

    /**
     * Looks in the last createFilterColumns action for the common panel condition whose fieldName
     * matches. It gives null when no condition matches.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> commonColumn(List<Map<String, Object>> actions, String fieldName) {
        Map<String, Object> panel = arg(actions, "createFilterColumns");
        return ((List<Map<String, Object>>) ((Map<String, Object>) panel.get("common")).get("conditions")).stream()
                .filter(c -> fieldName.equals(c.get("fieldName"))).findFirst().orElse(null);
    }

    /**
     * The saved scheme keeps only rows matching both of its conditions. Its id is read from the
     * updateScheme action, because the scheme is saved with an empty id.
     */
    @Test
    void switchingToASchemeShowsItsRowsAndSwitchingBackTheCommonFiltersRows() throws IOException {
        Page page = new Page("list");
        String id = (String) ((Map<?, ?>) arg(page.send(KEY + "'method':'saveScheme','args':[{'id':'','name':'Audited',"
                + "'scheme':[{'FieldName':['billstatus'],'Compare':['105'],'Value':['C']},{'FieldName':['amount'],'Compare':['21'],'Value':[300]}],"
                + "'entryEntity':'sample_bill'}]}"), "updateScheme")).get("id");
        // The saved scheme is deleted even if an assertion fails.
        try {
            List<Map<String, Object>> actions = page.send(KEY + "'method':'switchFilterMode','args':[1,'scheme','" + id + "']}");
            assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) arg(actions, "createFilterColumns")).get("common")).get("newfilter"));
            assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007"), billnos(actions));
            // Mode 0 with 'common' and an empty id drops the scheme, so all ten sample rows come
            // back.
            assertEquals(10, billnos(page.send(KEY + "'method':'switchFilterMode','args':[0,'common','']}")).size());
        } finally {
            page.send(KEY + "'method':'deleteScheme','args':['" + id + "']}");
        }
    }

    /**
     * The F7 opens with id 201 preselected and is closed with 202. The panel shows the name, but
     * the next commonSearch render keeps the id, as the string "202".
     */
    @Test
    void aBaseDataPickOfTheCommonPanelIsSetBackAndKeptForTheNextRender() throws IOException {
        Page page = new Page("list");
        Map<String, Object> set = pick(page, "'method':'f7Click','args':['customer',true,['201']]}", "bos_listf7",
                "[{'primaryKeyValue':202}]", "setCommonF7Value");
        assertEquals(Arrays.asList("Globex"), set.get("values"));
        List<Map<String, Object>> searched = page.send(KEY + "'method':'commonSearch','args':[[],[],'sample_bill']}");
        assertEquals(Arrays.asList("202"), commonColumn(searched, "customer").get("values"));
    }

    /**
     * For a reference bill field the list F7's answer is split in two: setF7Value carries the ids
     * and the bill numbers as separate lists.
     */
    @Test
    void aReferenceBillFieldPicksFromTheBillListF7() throws IOException {
        Page page = new Page("list");
        Map<String, Object> set = pick(page, "'method':'f7Click','args':['sample_contract','contract.billno','17',0,0,"
                + "[[{'FieldName':['contract.billno'],'Value':['']}]]]}", "bos_listf7", "[{'primaryKeyValue':302,'billNo':'CT-02'}]",
                "setF7Value");
        assertEquals(Arrays.asList("302"), set.get("ids"));
        assertEquals(Arrays.asList("CT-02"), set.get("values"));
    }

    /**
     * A common base-data lookup answers rows of id, number and name. The scheme lookup on the
     * contract bill number answers rows of id and bill number only.
     */
    @Test
    @SuppressWarnings("unchecked")
    void typedTextLooksUpTheMatchingRows() throws IOException {
        Page page = new Page("list");
        Map<String, Object> common = arg(page.send(KEY + "'method':'getBaseDataItems','args':['customer','Glo']}"), "setLookUpListValue");
        assertEquals(Arrays.asList(Arrays.asList("202", "C002", "Globex")), common.get("data"));
        Map<String, Object> bills = arg(page.send(KEY + "'method':'getSchemeBaseDataItems','args':['sample_contract','contract.billno','02',"
                + "[[{'FieldName':['contract.billno'],'Value':['']}]]]}"), "setLookUpListValue");
        assertEquals(Arrays.asList(Arrays.asList("302", "CT-02")), bills.get("data"));
    }

    /**
     * The returned text holds a comma and a newline, since the Java escape becomes a JSON newline.
     * Both act as separators, so three values are set.
     */
    @Test
    void theTextEditorSetsTheLinesItReturnsAsValues() throws IOException {
        Page page = new Page("list");
        Map<String, Object> set = pick(page, "'method':'fieldValueClick','args':['','billno','67',0,0,"
                + "[[{'FieldName':['billno'],'Value':['SO-001']}]]]}", "bos_multitext", "'SO-001,SO-002\\nSO-003'", "setF7Value");
        assertEquals(Arrays.asList("SO-001", "SO-002", "SO-003"), Arrays.asList((Object[]) set.get("value")));
    }

    /**
     * The layout keeps customer with v 0, and the filters still narrow the rows to billstatus C
     * and customer 201, giving four bills.
     */
    @Test
    @SuppressWarnings("unchecked")
    void theUsersLayoutIsKeptAndANewlyHiddenFieldStopsFiltering() throws IOException {
        Page page = new Page("list");
        try {
            List<Map<String, Object>> actions = page.send(KEY + "'method':'setCommonFilterConfig','args':[{'rows':[{'n':'customer','v':0}]},[],"
                    + "[{'FieldName':['billstatus'],'Value':['C']},{'FieldName':['customer'],'Value':['201']}],'sample_bill']}");
            assertEquals(Arrays.asList("SO-003", "SO-005", "SO-007", "SO-010"), billnos(actions));
            Map<String, Object> config = arg(page.send(KEY + "'method':'getCommonFilterConfig','args':[]}"), "setCommonFilterConfig");
            // The stored user layout is sent back unchanged.
            assertEquals(0, ((List<Map<String, Object>>) ((Map<String, Object>) config.get("user")).get("rows")).get(0).get("v"));
            page.send(KEY + "'method':'setSchemeFilterConfig','args':[{'rows':[{'k':'amount','v':1}]}]}");
            config = arg(page.send(KEY + "'method':'getSchemeFilterConfig','args':[]}"), "setSchemeFilterConfig");
            List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) config.get("user")).get("rows");
            assertEquals(Arrays.asList("amount"), rows.stream().map(r -> r.get("k")).collect(Collectors.toList()));
        } finally {
            // Clearing both settings of user 1 stops the saved layouts from reaching other tests.
            page.view.getModel().setCurrUserSetting(1, "sample_bill_commonfilter", null);
            page.view.getModel().setCurrUserSetting(1, "sample_bill_schemefilter", null);
        }
    }

    /**
     * The recognised text becomes conditions on billstatus and customer.name. The status is given
     * by its value C, and text with nothing recognised answers an empty string.
     */
    @Test
    void aNaturalLanguageSearchIsTurnedIntoConditionsAndRun() throws IOException {
        Page page = new Page("list");
        NlpAnalysisHttpResponse.DataBean data = arg(page.send(KEY + "'method':'nlpSearch','args':['orders with status Audited of customer Acme']}"),
                "nlpSearch");
        assertEquals(Arrays.asList("billstatus", "customer.name"), data.getFilter().stream().map(f -> f.getField()).collect(Collectors.toList()));
        assertEquals(Arrays.asList("C"), data.getFilter().get(0).getValue());
        assertEquals("", arg(page.send(KEY + "'method':'nlpSearch','args':['nothing known']}"), "nlpSearch"));
        // aiSearch runs the conditions as given, so only the three audited bills of customer Acme
        // remain.
        assertEquals(Arrays.asList("SO-003", "SO-007", "SO-010"), billnos(page.send(KEY + "'method':'aiSearch','args':['',"
                + "[{'FieldName':['billstatus'],'Compare':['105'],'Value':['C']},{'FieldName':['customer.name'],'Compare':['67'],'Value':['Acme']}],"
                + "'sample_bill',[],'scheme']}")));
    }

    /**
     * Page.start opens the list already linked to two bill ids. The banner reports the count, and
     * closing the link query shows all ten rows again.
     */
    @Test
    void aLinkedQueryShowsItsBillsUntilItIsClosed() throws IOException {
        Page page = new Page(Page.start("list", Arrays.asList(1002L, 1005L)));
        assertEquals(Arrays.asList("SO-002", "SO-005"), billnos(page.rendered));
        assertEquals("联查：2条", ((Map<?, ?>) arg(page.rendered, "setLinkQuery")).get("content"));
        assertEquals(10, billnos(page.send(KEY + "'method':'closeLinkQuery','args':[]}")).size());
    }

    /**
     * The listener is added straight on the control, and one expand request with false reaches it
     * once.
     */
    @Test
    void expandingThePanelReachesTheExpandListeners() throws IOException {
        Page page = new Page("list");
        List<Boolean> expanded = new ArrayList<>();
        ((FilterContainer) page.view.getControl("filtercontainerap")).addExpandListener(e -> expanded.add(e.isExpand()));
        page.send(KEY + "'method':'expand','args':[false]}");
        assertEquals(Collections.singletonList(false), expanded);
    }

    /**
     * The page is opened first, which loads the sample data before the bill's metadata is read.
     * One id gives the "=" compare, and two ids give "in".
     */
    @Test
    void aDependValueOfOneIdIsMatchedWithTheSingleCompareAndSeveralWithTheMultiOne() throws IOException {
        new Page("list");
        MainEntityType bill = EntityMetadataCache.getDataEntityType("sample_bill");
        FilterField customer = FilterField.create(bill, "customer");
        DependField dependField = new DependField("contract", "customer", "id");
        assertEquals("=", dependField.getDependFilterFieldFilter(customer, "", Arrays.asList(201L), bill).getCP());
        assertEquals("in", dependField.getDependFilterFieldFilter(customer, "", Arrays.asList(201L, 202L), bill).getCP());
    }
}
