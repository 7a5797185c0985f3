/*
 * Builds three more sample list pages: the sales orders as cards, the sales orders in a grid with
 * an approver column and a region column, and the customer list opened in lookup mode for a sales
 * order's partners field. Each open method builds its view control from column appearances of its
 * entity. It then passes the control to list, which wraps it in a BillList for that entity. show
 * registers the entity's form config, creates a FormView over a FormDataModel of the list's
 * entity, adds the list and binds its data. Column building, the list parameter and the list key
 * come from SampleListPage.
 */
package kd.bos.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.BindingContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.list.ApproverListColumn;
import kd.bos.list.BillList;
import kd.bos.list.ListCardView;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.list.AdminDivisionListColumnAp;
import kd.bos.metadata.list.ComboListColumnAp;
import kd.bos.metadata.list.DecimalListColumnAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;

/**
 * The start's other list pages: the sales orders as cards ("cardlist"), with their approver and
 * region columns ("approvals"), and the customer list a user picks the order's partners from
 * ("lookup").
 */
final class SampleListViews {
    /**
     * Reuses SampleListPage's bill entity id, so these pages list the same entity as that page.
     */
    private static final String BILL = SampleListPage.BILL;
    private static final String CUSTOMER = "sample_customer";
    /**
     * The user id the lookup page's data rule is set for. The rule is keyed by this id together
     * with the customer entity.
     */
    private static final long LEE = 2L;

    private SampleListViews() {
    }

    /** The sales orders shown as cards: number, date, amount and status, each with its editor. */
    static FormView openCardList() {
        // Each column below reads its field from this type: SampleListPage.column gets the type
        // with each field key.
        MainEntityType bill = EntityMetadataCache.getDataEntityType(BILL);
        ListCardView cards = new ListCardView();
        cards.setKey("cardview");
        List<Map<String, Object>> items = new ArrayList<>();
        // Four appearances in card order. Number and date use the plain appearance, amount the
        // decimal one and status the combo one, so the appearance class chosen decides the kind of
        // runtime column each builds.
        for (ListColumnAp ap : Arrays.asList(SampleListPage.column(new ListColumnAp(), "billno", bill),
                SampleListPage.column(new ListColumnAp(), "billdate", bill),
                SampleListPage.column(new DecimalListColumnAp(), "amount", bill),
                SampleListPage.column(new ComboListColumnAp(), "billstatus", bill))) {
            // Each appearance adds its runtime column to the cards and one entry to the client
            // items, so both lists keep the same order and length.
            cards.getItems().add(ap.buildRuntimeControl());
            Map<String, Object> item = new HashMap<>();
            // dataIndex is the list field id the client reads each card value from. caption is the
            // appearance's name.
            item.put("dataIndex", ap.getListFieldId());
            item.put("caption", ap.getName());
            items.add(item);
        }
        Map<String, Object> clientMeta = new HashMap<>();
        clientMeta.put("items", items);
        // The client metadata holds only the items list. With the four fields above it is {items:
        // [four maps]}.
        cards.setClientMeta(clientMeta);
        return show(list(BILL, cards), SampleListPage.listParameter(BILL));
    }

    /** The sales orders with the approver and region columns, both filtered through their column service. */
    static FormView openApprovals() {
        MainEntityType bill = EntityMetadataCache.getDataEntityType(BILL);
        ListGridView grid = new ListGridView();
        grid.setKey("gridview");
        // Bill number is the only column built from a field. The approver column is created
        // directly as a runtime column with its own key and caption.
        grid.getItems().add(SampleListPage.column(new ListColumnAp(), "billno", bill).buildRuntimeControl());
        ApproverListColumn approver = new ApproverListColumn();
        approver.setKey("approver");
        approver.setApproverColumnName(new LocaleString("Approver"));
        // Column filtering is switched on for the approver column itself.
        approver.setColumnFilter(true);
        grid.getItems().add(approver);
        // Region uses the administrative-division appearance, so its runtime column is of that
        // kind rather than a plain one.
        grid.getItems().add(SampleListPage.column(new AdminDivisionListColumnAp(), "region", bill).buildRuntimeControl());
        return show(list(BILL, grid), SampleListPage.listParameter(BILL));
    }

    /**
     * The customers, opened to pick the partners of a sales order: Lee's data rule allows only
     * Acme and Globex.
     */
    static FormView openLookup() {
        MainEntityType customer = EntityMetadataCache.getDataEntityType(CUSTOMER);
        // The bill form is registered as well as the customer form, because the lookup parameters
        // below name the bill as the origin form.
        register(BILL);
        // For LEE on the customer entity, the rule keeps only ids 201 and 202, so that user's
        // lookup shows at most those two customers.
        PermissionService.StandIn.setDataRule(LEE, CUSTOMER, new QFilter("id", "in", Arrays.asList(201L, 202L)));
        ListGridView grid = new ListGridView();
        grid.setKey("gridview");
        grid.getItems().add(SampleListPage.column(new ListColumnAp(), "number", customer).buildRuntimeControl());
        grid.getItems().add(SampleListPage.column(new ListColumnAp(), "name", customer).buildRuntimeControl());
        ListShowParameter parameter = SampleListPage.listParameter(CUSTOMER);
        // Lookup mode, with custom params naming the bill form as the origin form, its partners
        // field, and 100 as the origin use org.
        parameter.setLookUp(true);
        parameter.setCustomParam("originFormId", BILL);
        parameter.setCustomParam("originFieldKey", "partners");
        parameter.setCustomParam("originUseOrg", 100L);
        return show(list(CUSTOMER, grid), parameter);
    }

    /**
     * Wraps the view in a BillList keyed with SampleListPage.BILL_LIST for the given entity. The
     * list, not the view, carries the entity id that show reads later.
     */
    private static BillList list(String entityId, Control view) {
        BillList list = new BillList();
        list.setKey(SampleListPage.BILL_LIST);
        list.setEntityId(entityId);
        view.setVisible(255);
        list.getItems().add(view);
        return list;
    }

    private static void register(String entityId) {
        // The form config uses the entity id both as the form id and as its third argument, with
        // the entity's display name as caption. The type must already be in EntityMetadataCache.
        FormMetadataCache.register(new FormConfig(entityId, EntityMetadataCache.getDataEntityType(entityId).getDisplayName(), entityId));
    }

    /**
     * Registers the list's entity first, then builds the view and model from that type. It adds
     * the list as a control and only then binds its data with a context built on null.
     */
    private static FormView show(BillList list, ListShowParameter parameter) {
        register(list.getEntityId());
        FormView view = new FormView(parameter, new FormDataModel(EntityMetadataCache.getDataEntityType(list.getEntityId())));
        view.addControl(list);
        list.bindData(new BindingContext(null));
        return view;
    }
}
