/*
 * Assembles the sample bill list from the registered bill type: the list form metadata, the
 * design-time grid and filter controls, their runtime controls, then the extra runtime pieces
 * (operations column, fast search, scheme filter) and the filter metadata serialized from the
 * finished filter. Then it creates the view, sets privacy and field permissions, links filter and
 * list, and binds the filter before the list. listParameter numbers pages so that each opened list
 * gets its own page id, and the helpers are reused for the other list pages.
 */
package kd.bos.example;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.BindingContext;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.BillList;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListGridView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.filter.CustomFilterColumnAp;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.filter.FilterGridViewAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ComboListColumnAp;
import kd.bos.metadata.list.DecimalListColumnAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListColumnGroupAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.metadata.list.MergeListColumnAp;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.permission.api.PermissionService;

/**
 * Builds the sample bill list page as the platform would: the bill's design metadata, the list
 * form's design-time controls (BillListAp with its grid and columns, FilterContainerAp with its
 * common filter columns), the scheme filter columns and F7 lists of the filter metadata, their
 * runtime controls, the view, and the first binding (of a linked query's bills only, when given).
 */
final class SampleListPage {
    static final String BILL = "sample_bill";
    static final String BILL_LIST = "billlistap";
    static final String FILTER = "filtercontainerap";
    private static final long ADMIN = 1L;
    private static final long LEE = 2L;
    /**
     * Counts the list pages opened in this run, for page ids.
     */
    private static int pages;

    private SampleListPage() {
    }

    static FormView open(List<Object> linkQueryPkIds) {
        MainEntityType bill = EntityMetadataCache.getDataEntityType(BILL);
        FormMetadata listMeta = listMetadata(bill);

        // Each column's key and caption come from column, which needs the first path segment to be
        // a bill property.
        BillListAp listAp = new BillListAp();
        listAp.setKey(BILL_LIST);
        listAp.setEntityId(BILL + "_id");
        ListGridViewAp gridAp = new ListGridViewAp();
        gridAp.setKey("gridview");
        listAp.getItems().add(gridAp);
        gridAp.getItems().add(column(new ListColumnAp(), "billno", bill));
        gridAp.getItems().add(column(new ListColumnAp(), "billdate", bill));
        DecimalListColumnAp amount = column(new DecimalListColumnAp(), "amount", bill);
        amount.setSummary(1);
        gridAp.getItems().add(amount);
        gridAp.getItems().add(column(new ComboListColumnAp(), "billstatus", bill));
        gridAp.getItems().add(column(new ListColumnAp(), "customer.name", bill));
        gridAp.getItems().add(container(new ListColumnGroupAp(), "people", "Organization and creator",
                column(new ListColumnAp(), "org.name", bill), column(new ListColumnAp(), "creator.name", bill)));
        gridAp.getItems().add(container(new MergeListColumnAp(), "contact", "Contact",
                column(new ListColumnAp(), "customer.number", bill), column(new ListColumnAp(), "phone", bill)));
        listMeta.addItem(listAp);
        // The runtime control is built only after every design column is added; the operations
        // column exists only at runtime and is not in the design metadata.
        BillList list = listAp.buildRuntimeControl();
        // The grid is item 0 because gridAp was the only item added to listAp.
        ListGridView grid = (ListGridView) list.getItems().get(0);
        ListOperationColumn operations = new ListOperationColumn();
        operations.setKey("operations");
        operations.setName(new LocaleString("Operations"));
        grid.getItems().add(operations);

        FilterContainerAp filterAp = new FilterContainerAp();
        filterAp.setKey(FILTER);
        FilterGridViewAp commonAp = new FilterGridViewAp();
        commonAp.setKey("filtergridview");
        filterAp.getItems().add(commonAp);
        CustomFilterColumnAp status = filterColumn("billstatus", bill);
        status.setMustInput(true);
        commonAp.getItems().add(status);
        commonAp.getItems().add(filterColumn("customer", bill));
        listMeta.addItem(filterAp);
        // Fast search is inserted at index 0, ahead of the common filter grid, and the scheme
        // filter view is appended after it.
        FilterContainer filter = filterAp.buildRuntimeControl();
        FastSearchGridView fast = new FastSearchGridView();
        fast.setKey("fastsearchgridview");
        fast.getItems().add(new FilterColumn("billno"));
        fast.getItems().add(new FilterColumn("customer.name"));
        filter.getItems().add(0, fast);
        SchemeFilterView scheme = new SchemeFilterView();
        scheme.setKey("schemefilterview");
        // "contract.billno" reaches the referenced bill's number through the refbill reference
        // type, which carries that field.
        for (String fieldName : new String[]{"billno", "billdate", "amount", "billstatus", "customer", "contract.billno"}) {
            scheme.getItems().add(new SchemeFilterColumn(fieldName));
        }
        filter.getItems().add(scheme);
        // Both looked-up entities get list configs opening "bos_listf7", so the customer filter
        // and the contract field have an F7 list to show.
        for (String lookedUp : new String[]{"sample_customer", "sample_contract"}) {
            FormConfig f7List = new FormConfig(lookedUp, EntityMetadataCache.getDataEntityType(lookedUp).getDisplayName(), lookedUp);
            f7List.setF7ListFormId("bos_listf7");
            FormMetadataCache.registerListFormConfig(lookedUp, f7List);
        }
        // Serialized only after fast search and scheme views are added, so the registered filter
        // metadata holds all three.
        FormMetadataCache.registerFilterMeta(BILL, Collections.singletonMap("FilterContainer", ControlTypes.toJsonString(filter)));

        FormView view = new ListView(listParameter(BILL), new FormDataModel(bill), BILL_LIST);
        // The phone field is marked private, user 1 (the sample admin) may decrypt it, and user 2
        // may not read amount.
        PrivacyCenterUtils.markPrivate(BILL + ".phone", "CLICKVIEW");
        PrivacyCenterUtils.grantDecrypt(ADMIN);
        PermissionService.StandIn.denyRead(LEE, BILL, "amount");
        filter.setBillFormId(BILL);
        view.addControl(list);
        view.addControl(filter);
        // Searches in the filter reach the list by its key.
        filter.addSearchClickListener(BILL_LIST);
        // a mode switch has searched with the new mode's filter already: the list binds from it
        filter.addSwitchModeListener(evt -> list.bindData(new BindingContext(evt.getSearchClickEvent().getSource(), 0)));
        // The linked keys are put into the filter only when given, before the first binding below.
        if (!linkQueryPkIds.isEmpty()) {
            LinkQueryPkIdCollection linkQuery = new LinkQueryPkIdCollection();
            linkQuery.addAll(linkQueryPkIds);
            filter.putLinkQueryPkIdCollection(linkQuery);
        }
        // The filter binds first, then the list, both with no source.
        filter.bindData(new BindingContext(null));
        list.bindData(new BindingContext(null));
        return view;
    }

    /** The entity's list form, registered, with the entity's design-time fields bound to it. */
    static FormMetadata listMetadata(MainEntityType type) {
        String entity = type.getName();
        // Registers the entity's form config under the entity name. For "sample_bill" the list
        // form gets id "sample_bill_list_id", key "sample_bill_list" and entity id
        // "sample_bill_id", the same id designMetadata gives the entity.
        FormMetadataCache.register(new FormConfig(entity, type.getDisplayName(), entity));
        FormMetadata listMeta = new FormMetadata();
        listMeta.setId(entity + "_list_id");
        listMeta.setKey(entity + "_list");
        listMeta.setEntityId(entity + "_id");
        listMeta.bindEntityMetadata(designMetadata(type));
        return listMeta;
    }

    /** The show parameter of a new page of the entity's list. */
    static ListShowParameter listParameter(String entityId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entityId);
        // Pre-incremented, so the first page is "sample_bill_list_1", the next
        // "sample_bill_list_2".
        parameter.setPageId(entityId + "_list_" + ++pages);
        return parameter;
    }

    /** The bill's design-time fields, as the designer keeps them beside the runtime entity type. */
    static EntityMetadata designMetadata(MainEntityType bill) {
        // Each runtime property becomes a design field: combos keep their items, base data fields
        // keep the referenced entity id, decimals become decimal fields, and all others, id and
        // dates included, become text fields, keyed and named like the property.
        EntityMetadata meta = new EntityMetadata();
        meta.setId(bill.getName() + "_id");
        meta.setKey(bill.getName());
        for (IDataEntityProperty prop : bill.getProperties()) {
            Field<?> field;
            if (prop instanceof ComboProp) {
                ComboField combo = new ComboField();
                for (ValueMapItem item : ((ComboProp) prop).getComboItems()) {
                    combo.getItems().add(new ComboItem(item.getName(), item.getValue()));
                }
                field = combo;
            } else if (prop instanceof BasedataProp) {
                BasedataField ref = new BasedataField();
                ref.setBaseEntityId(((BasedataProp) prop).getBaseEntityId());
                field = ref;
            } else {
                field = prop instanceof DecimalProp ? new DecimalField() : new TextField();
            }
            field.setKey(prop.getName());
            field.setName(prop.getDisplayName());
            meta.getItems().add(field);
        }
        MetadataDao.register(meta);
        return meta;
    }

    static <T extends ListColumnAp> T column(T ap, String fieldId, MainEntityType bill) {
        // Dots become underscores in the key while the field id keeps the path: "customer.name"
        // gets key "customer_name" and caption "<customer caption>.name"; only the first two
        // segments are used.
        ap.setKey(fieldId.replace('.', '_'));
        ap.setListFieldId(fieldId);
        IDataEntityProperty prop = bill.getProperty(fieldId.split("\\.")[0]);
        String caption = prop.getDisplayName().getLocaleValue();
        ap.setName(new LocaleString(fieldId.contains(".") ? caption + "." + fieldId.split("\\.")[1] : caption));
        return ap;
    }

    /**
     * Children are added in the order given, which is their order in the container.
     */
    private static <T extends ContainerAp<?>> T container(T ap, String key, String caption, ControlAp<?>... children) {
        ap.setKey(key);
        ap.setName(new LocaleString(caption));
        Collections.addAll(ap.getItems(), children);
        return ap;
    }

    private static CustomFilterColumnAp filterColumn(String fieldName, MainEntityType bill) {
        CustomFilterColumnAp ap = new CustomFilterColumnAp();
        ap.setKey(fieldName);
        ap.setFieldName(fieldName);
        // The field name must be a top-level bill property, since its caption is read.
        ap.setName(bill.getProperty(fieldName).getDisplayName());
        return ap;
    }
}
