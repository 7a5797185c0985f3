/*
 * Assembles the two sample report pages by hand. reportView registers a column-less entity type
 * and a form config under the form id, then gives a ReportView a fresh page id and a report plugin
 * proxy. openReport adds one report list whose columns come from sales order fields and marks the
 * phone field private. It submits the query at once, so the list's cache exists before the query
 * message is shown. openTreeReport registers the tree form plugin, adds a tree and a list, and
 * submits one shared query parameter to both. The static page counter is shared by both pages.
 */
package kd.bos.example;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportFilterConfig;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportCommonUtils;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;
import kd.bos.report.filter.ReportFilterConfigUtil;
import kd.bos.report.plugin.ReportViewPluginProxy;

/**
 * Builds the sample pages as the platform would from their metadata: the form, its view and
 * model, its controls and plugins.
 */
final class SamplePages {
    /**
     * Key of the report list control on both report pages.
     */
    static final String REPORT_LIST = "reportlistap";
    /** The sample user who may see private fields in plain text; other users may not. */
    static final long ADMIN = 1L;
    /**
     * Counts opened report pages so that each gets its own page id.
     */
    private static int pages;

    private SamplePages() {
    }

    /** The sample report: the sales orders with their totals, queried and shown at once. */
    static FormView openReport() {
        ReportView view = reportView("sample_report", "Sales report");

        ReportList list = new ReportList();
        list.setKey(REPORT_LIST);
        // Column sorting and filtering are switched on for this list only. The tree report's list
        // leaves both as they are.
        list.setColSort(true);
        list.setColFilter(true);
        // The list finds its query by this class name. SampleReportQueryPlugin selects exactly the
        // bill fields of the columns below; the sequence column is not among them.
        list.setReportPluginClassName(SampleReportQueryPlugin.class.getName());
        MainEntityType bill = EntityMetadataCache.getDataEntityType("sample_bill");
        // Column order: the sequence number first, then the bill fields, each captioned with its
        // bill property's display name.
        list.getColumns().add(sequenceColumn());
        list.getColumns().add(column("billno", "text", bill));
        list.getColumns().add(column("billdate", "date", bill));
        // A base-data column needs the entity its values refer to, here the customers.
        ReportColumn customer = column("customer", "basedata", bill);
        customer.setEntityId("sample_customer");
        list.getColumns().add(customer);
        ReportColumn status = column("billstatus", "combofield", bill);
        // The status column takes its combo items from the bill's billstatus property. That
        // property must be a ComboProp, or the cast throws ClassCastException.
        status.setComboItems(((ComboProp) bill.getProperty("billstatus")).getComboItems());
        list.getColumns().add(status);
        // The amount column's summary setting is 1 here and 0 on the tree report's list.
        list.getColumns().add(amountColumn(bill, 1));
        list.getColumns().add(column("phone", "text", bill));
        view.addControl(list);
        // The report's phone field is marked private under the key formId.field in CLICKVIEW mode.
        // ADMIN is granted decryption, and other users do not see it in plain text.
        PrivacyCenterUtils.markPrivate("sample_report.phone", "CLICKVIEW");
        PrivacyCenterUtils.grantDecrypt(ADMIN);

        // A default filter config is cached before the query is submitted. The query message is
        // shown from the list's report cache afterwards.
        ReportFilterConfigUtil.cacheReportFilterConfig(view, new ReportFilterConfig());
        // The query runs with an empty parameter and no selected object. SampleReportQueryPlugin
        // applies no filter, so every sales order is returned, ordered by bill number.
        list.submitTask(new ReportQueryParam(), null);
        ReportCommonUtils.showQueryMessage(view, list.getReportCache());
        return view;
    }

    /** The sample tree report: each organization with its total, its sales orders beneath it. */
    static FormView openTreeReport() {
        ReportView view = reportView("sample_tree_report", "Sales by organization");
        // The form plugin gets its view before it is registered in the view's proxy. This plugin
        // turns the list into a tree keyed on the name column.
        SampleTreeReportPlugins.FormPlugin formPlugin = new SampleTreeReportPlugins.FormPlugin();
        formPlugin.setView(view);
        view.getPluginProxy().registerPlugin(formPlugin);

        ReportTree tree = new ReportTree();
        tree.setKey("reporttreeap");
        // The tree names its query with setReportPlugin, while the list uses
        // setReportPluginClassName. Each is given its query class's name.
        tree.setReportPlugin(SampleTreeReportPlugins.TreeQuery.class.getName());
        view.addControl(tree);
        ReportList list = new ReportList();
        list.setKey(REPORT_LIST);
        list.setReportPluginClassName(SampleTreeReportPlugins.ListQuery.class.getName());
        MainEntityType bill = EntityMetadataCache.getDataEntityType("sample_bill");
        list.getColumns().add(sequenceColumn());
        // rowid and pid carry the row id and parent row id that link rows into the tree, so both
        // are hidden. Only name shows, captioned Organization / bill.
        for (String key : new String[]{"rowid", "pid", "name"}) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(key);
            column.setFieldType("text");
            column.setCaption(new LocaleString("name".equals(key) ? "Organization / bill" : key));
            column.setHide(!"name".equals(key));
            list.getColumns().add(column);
        }
        list.getColumns().add(amountColumn(bill, 0));
        view.addControl(list);

        // One query parameter serves both controls. The tree's query runs and its data is shown
        // first, then the list's query runs with no selected object.
        ReportQueryParam queryParam = new ReportQueryParam();
        tree.submitTask(queryParam);
        tree.showData();
        list.submitTask(queryParam, null);
        return view;
    }

    /** A report form with its own (column-less) entity type, its view and its plugin proxy. */
    private static ReportView reportView(String formId, String caption) {
        // The report's own entity type has no properties. It is registered so the form config and
        // the data model can use this id.
        MainEntityType reportType = new MainEntityType(formId);
        EntityMetadataCache.register(reportType);
        FormMetadataCache.register(new FormConfig(formId, new LocaleString(caption), formId));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Pre-increment makes the first page number 1. For example, opening the report and then
        // the tree report gives sample_report_1 and then sample_tree_report_2.
        parameter.setPageId(formId + "_" + ++pages);
        ReportView view = new ReportView(parameter, new FormDataModel(reportType));
        view.setPluginProxy(new ReportViewPluginProxy());
        return view;
    }

    /**
     * Amount column captioned from the bill's amount property, with two decimals and the summary
     * setting the caller passes.
     */
    private static DecimalReportColumn amountColumn(MainEntityType bill, int summary) {
        DecimalReportColumn amount = new DecimalReportColumn();
        amount.setFieldKey("amount");
        amount.setFieldType("decimal");
        amount.setCaption(bill.getProperty("amount").getDisplayName());
        amount.setScale(2);
        amount.setSummary(summary);
        return amount;
    }

    /**
     * Integer fseq column captioned No.; no bill property backs it.
     */
    private static ReportColumn sequenceColumn() {
        ReportColumn column = new ReportColumn();
        column.setFieldKey("fseq");
        column.setFieldType("integer");
        column.setCaption(new LocaleString("No."));
        return column;
    }

    /**
     * A column of the given type captioned with the bill property's display name. The key must
     * name a property of the bill type.
     */
    private static ReportColumn column(String key, String type, MainEntityType bill) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(key);
        column.setFieldType(type);
        column.setCaption(bill.getProperty(key).getDisplayName());
        return column;
    }
}
