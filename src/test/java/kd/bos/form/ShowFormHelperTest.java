/*
 * Checks the form parameters ShowFormHelper builds for lists, lookups, mobile pickers and date
 * selection, how it finds the business app of a form, and which lookup filters FilterF7Helper
 * adds. The static block registers a test bill with a list form and an F7 list form and makes org
 * its data-dimension field under function control; every test in the class relies on these
 * registrations. The lookup test switches the current user in the shared RequestContext and sets
 * it back in a finally block.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;

/** The list and picker parameters ShowFormHelper builds, and the lookup filters of FilterF7Helper. */
class ShowFormHelperTest {
    /**
     * Entity id of the test bill; its list and F7 forms are named from it.
     */
    private static final String BILL = "f7test_bill";
    /**
     * User that only the lookup filter test grants rules and orgs to.
     */
    private static final long USER = 7701L;

    static {
        // The list and F7 list form ids set here are what createShowListForm returns later.
        FormConfig listConfig = new FormConfig(BILL + "_list", new LocaleString("Test bills"), BILL);
        listConfig.setListFormId(BILL + "_list");
        listConfig.setF7ListFormId(BILL + "_f7");
        FormMetadataCache.registerListFormConfig(BILL, listConfig);
        FormMetadataCache.register(new FormConfig(BILL, new LocaleString("Test bill"), BILL));
        MainEntityType bill = new MainEntityType(BILL);
        // With org as the data-dimension field, lookups on org use the orgs the user is permitted.
        bill.getPermissionControlType().setDataDimensionField("org");
        bill.getPermissionControlType().setControlFunction(true);
        EntityMetadataCache.register(bill);
    }

    /**
     * Form id and show type name as two strings, so one equals checks both.
     */
    private static List<String> form(FormShowParameter parameter) {
        return Arrays.asList(parameter.getFormId(), String.valueOf(parameter.getOpenStyle().getShowType()));
    }

    /**
     * Renders each filter as "property compare value" for readable comparison.
     */
    private static List<String> describe(List<QFilter> filters) {
        return filters.stream().map(f -> f.getProperty() + " " + f.getCP() + " " + f.getValue()).collect(Collectors.toList());
    }

    @Test
    void listParametersFollowTheF7StyleAndALookUpOpensModal() {
        // A lookup list gets the F7 form and opens modal; the number argument picks the form: 1
        // gives the org tree F7, 2 the plain list F7, and with 0 sample_customer keeps its own id.
        ListShowParameter f7 = ShowFormHelper.createShowListForm(BILL, true);
        assertEquals(Arrays.asList(BILL + "_f7", "Modal"), form(f7));
        assertTrue(f7.isLookUp());
        assertEquals(BILL, f7.getBillFormId());
        assertEquals("bos_orgtreelistf7", ShowFormHelper.createShowListForm(BILL, false, 1).getFormId());
        assertEquals("bos_listf7", ShowFormHelper.createShowListForm(BILL, false, 2).getFormId());
        assertEquals("sample_customer", ShowFormHelper.createShowListForm("sample_customer", false, 0).getFormId());
        // With the last argument false the bill's own list form opens in a new main tab.
        ListShowParameter main = ShowFormHelper.createShowListForm(BILL, false, 0, false);
        assertEquals(Arrays.asList(BILL + "_list", "MainNewTabPage"), form(main));
    }

    @Test
    void mobilePickersCarryTheListParameterAndCallBackToTheControl() {
        ListShowParameter list = ShowFormHelper.createShowListForm(BILL, false);
        // The draw picker calls back to the billno control with billno as action id, and its list
        // filter parameter JSON carries the bill form id from the list parameter.
        FormShowParameter draw = ShowFormHelper.createMobListF7DrawShowForm("billno", list, "billno", "amount", null, true, 20, "op");
        assertEquals(Arrays.asList("botp_mobiledraw", "Modal"), form(draw));
        assertEquals(Arrays.asList("billno", "billno"), Arrays.asList(draw.getCloseCallBack().getControlKey(), draw.getCloseCallBack().getActionId()));
        assertTrue(draw.<String>getCustomParam("listFilterParameter").contains("\"billFormId\":\"" + BILL + "\""));
        FormShowParameter picker = ShowFormHelper.createMobileListF7ShowForm("customer", list, "name", null, null, false, 20);
        assertEquals(Arrays.asList("bos_moblistf7", "Floating", "customer"), Arrays.asList(picker.getFormId(),
                String.valueOf(picker.getOpenStyle().getShowType()), picker.getCloseCallBack().getControlKey()));
        assertEquals("bos_mobtreelistf7", ShowFormHelper.createMobileTreeListF7ShowForm("org", list, "name", 20).getFormId());
        // The date picker carries the minimum date as a custom param and calls back to the
        // billdate control.
        FormShowParameter date = ShowFormHelper.createDateSelectShowForm("billdate", "2026-01-05", "date", true, "2026-01-01", null);
        assertEquals(Arrays.asList("bos_dateselect", "2026-01-01", "billdate"),
                Arrays.asList(date.getFormId(), date.getCustomParam("minDate"), date.getCloseCallBack().getControlKey()));
    }

    @Test
    void theBizAppComesFromTheAppIdElseFromTheEntityOfTheForm() {
        AppMetadataCache.register(new AppInfo("f7test_app"));
        BizAppService.StandIn.register(BILL, "f7test_bizapp");
        // An app id set on the parameter is used as it is; a list without one gets the app
        // registered for its bill form id.
        FormShowParameter withApp = new FormShowParameter();
        withApp.setAppId("f7test_app");
        assertEquals("f7test_app", ShowFormHelper.getBizAppId(withApp));
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId(BILL);
        assertEquals("f7test_bizapp", ShowFormHelper.getBizAppId(list));
    }

    @Test
    void lookupFiltersAreTheDataRuleTheDimensionOrgsAndTheFieldTypeFilter() {
        // Kept so the finally block can restore the user shared through RequestContext.
        long user = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(USER);
        try {
            // User 7701 gets a data rule enable = 1, permitted org 101 and main org 100, and the
            // org function maps to orgs 100 and 101.
            PermissionService.StandIn.setDataRule(USER, BILL, new QFilter("enable", "=", "1"));
            PermissionService.StandIn.grantOrg(USER, 101L);
            PermissionFilterUtil.grantMainOrgs(USER, Collections.singletonList(100L));
            OrgProp org = new OrgProp();
            org.setName("org");
            org.setOrgFunc("f7test_sales");
            OrgProp.registerBizOrgs("f7test_sales", Arrays.asList(100L, 101L));
            FilterF7Helper helper = new FilterF7Helper("bos_org", "org", true, "org", "setF7Value");
            helper.setBasedataProp(org);
            helper.setBillFormId(BILL);
            helper.setCurrentBillEntityTypeId(BILL);
            helper.setEntityTypeId(BILL);
            helper.setMainOrg(true);
            // The org is the bill's dimension field: its permitted orgs replace the main-org filter.
            assertEquals(Arrays.asList("enable = 1", "id in [101]", "id in [100, 101]"), describe(helper.addCustomQFilters(true)));
            // With false the data rule is left out and main org 100 stands where the permitted org
            // stood; the function's orgs follow in both cases.
            assertEquals(Arrays.asList("id in [100]", "id in [100, 101]"), describe(helper.addCustomQFilters(false)));

            // For an assistant property the only filter is its group equal to the assistant type
            // id; no org filter remains.
            AssistantProp group = new AssistantProp();
            group.setAsstTypeId("1001");
            helper.setBasedataProp(group);
            assertEquals(Arrays.asList("group = 1001"), describe(helper.addCustomQFilters(false)));
            // A bill type property filters on billformid equal to the current bill.
            helper.setBasedataProp(new BillTypeProp());
            assertEquals(Arrays.asList("billformid = " + BILL), describe(helper.addCustomQFilters(false)));
        } finally {
            RequestContext.get().setCurrUserId(user);
        }
    }
}
