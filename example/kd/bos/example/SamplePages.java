package kd.bos.example;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.ReportViewPluginProxy;

/**
 * Builds the sample pages as the platform would from their metadata: the form, its view and
 * model, its controls and plugins.
 */
final class SamplePages {
    static final String REPORT_LIST = "reportlistap";
    private static int pages;

    private SamplePages() {
    }

    /** The sample report: the sales orders with their totals, queried and shown at once. */
    static FormView openReport() {
        MainEntityType reportType = new MainEntityType("sample_report");
        EntityMetadataCache.register(reportType);
        FormMetadataCache.register(new FormConfig("sample_report", new LocaleString("Sales report"), "sample_report"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sample_report");
        parameter.setPageId("sample_report_" + ++pages);
        ReportView view = new ReportView(parameter, new FormDataModel(reportType));
        view.setPluginProxy(new ReportViewPluginProxy());

        ReportList list = new ReportList();
        list.setKey(REPORT_LIST);
        list.setColSort(true);
        list.setColFilter(true);
        list.setReportPluginClassName(SampleReportQueryPlugin.class.getName());
        MainEntityType bill = EntityMetadataCache.getDataEntityType("sample_bill");
        list.getColumns().add(column("billno", "text", bill));
        list.getColumns().add(column("billdate", "date", bill));
        ReportColumn customer = column("customer", "basedata", bill);
        customer.setEntityId("sample_customer");
        list.getColumns().add(customer);
        ReportColumn status = column("billstatus", "combofield", bill);
        status.setComboItems(((ComboProp) bill.getProperty("billstatus")).getComboItems());
        list.getColumns().add(status);
        DecimalReportColumn amount = new DecimalReportColumn();
        amount.setFieldKey("amount");
        amount.setFieldType("decimal");
        amount.setCaption(bill.getProperty("amount").getDisplayName());
        amount.setScale(2);
        amount.setSummary(1);
        list.getColumns().add(amount);
        view.addControl(list);

        list.submitTask(new ReportQueryParam(), null);
        return view;
    }

    private static ReportColumn column(String key, String type, MainEntityType bill) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(key);
        column.setFieldType(type);
        column.setCaption(bill.getProperty(key).getDisplayName());
        return column;
    }
}
