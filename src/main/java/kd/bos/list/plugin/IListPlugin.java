/*
 * A plugin of a list form, which gets the list's events from the list view's plugin proxy; every
 * callback does nothing unless the plugin overrides it.
 */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellsDataEvent;

/**
 * Plugin of a list form: receives the list's events from its ListViewPluginProxy. Every callback
 * does nothing by default; the proxy calls only the callbacks a plugin overrides.
 */
public interface IListPlugin extends IFormPlugin {

    /**
     * A bill is about to be opened from the list; its show parameter may still be changed.
     */
    default void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    /**
     * A bill opened from the list was closed.
     */
    default void billClosedCallBack(BillClosedCallBackEvent e) {
    }

    default void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    /**
     * The list's columns are known and may still be changed before they are sent.
     */
    default void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    default void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    /**
     * The list is about to query its rows; plugins add their filters here.
     */
    default void setFilter(SetFilterEvent e) {
    }

    default void beforePackageData(BeforePackageDataEvent e) {
    }

    default void packageData(PackageDataEvent e) {
    }

    default void chat(ChatEvent e) {
    }

    default void expandClick(ListExpandEvent e) {
    }

    default void hyperLinkClick(ListHyperLinkClickEvent e) {
    }

    default void setCellFieldValue(SetCellFieldValueArgs args) {
    }

    /**
     * Export hooks: before and after the export query, before and after the file is written.
     */
    default void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
    }

    default void afterQueryOfExport(AfterQueryOfExportEvent e) {
    }

    default void beforeExportFile(BeforeExportFileEvent e) {
    }

    default void afterExportFile(ExportFileEvent e) {
    }

    /**
     * Values of sensitive fields are about to be masked.
     */
    default void beforeDesensitive(SensitiveArgs args) {
    }

    /**
     * The header filters of the list's columns were read from the client.
     */
    default void listRowFilter(ListRowFilterEvent e) {
    }

    default void setCellsData(SetCellsDataEvent e) {
    }

    /**
     * The list asks which entity type it shows; a plugin may give another one.
     */
    default void billListGetEntityType(GetEntityTypeEventArgs args) {
    }

    /**
     * The filter panel bound to the list was searched; the list rebinds after this call.
     */
    default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }
}
