/*
 * Dispatches list-view events to form plugins: each fire method hands its event to every plugin in
 * plugIns that passes the filter in invokeListMethod, calling the matching IListPlugin callback.
 * Most calls are wrapped in a trace span named after the plugin and the callback, which
 * try-with-resources closes even if the callback throws. Plugins run one after another in list
 * order and share the same event object, so a later plugin sees what an earlier one changed in it.
 * An exception from any plugin leaves the loop, so later plugins are not called for that event.
 */
package kd.bos.list.plugin;

import java.util.function.Consumer;

import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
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
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellsDataEvent;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
@SuppressWarnings("deprecation")
public abstract class AbstractListViewPluginProxy extends FormViewPluginProxy {
	/**
	 * Default toolbar key; the no-argument fireToolbarItemClick passes the same literal.
	 */
	public static final String TOOLBARID = "toolbarap";

	/**
	 * Calls consumer for each plugin in plugIns for which isNotOverride returns true for its
	 * class, the given method name and parameter types, and which implements IListPlugin. That
	 * type check is what lets every consumer cast to IListPlugin without a ClassCastException. The
	 * loop has no catch, so a thrown exception stops delivery to the remaining plugins.
	 */
	private void invokeListMethod(Consumer<IFormPlugin> consumer, String methodName, Class<?>... parameterTypes) {
		for (IFormPlugin pl : plugIns)
			if (isNotOverride(pl.getClass(), methodName, parameterTypes)&&(pl instanceof IListPlugin)) {
				consumer.accept(pl);
			}
	}

	public void fireBeforeShowBill(BeforeShowBillFormEvent e) {
		invokeListMethod(plugin -> {
			// Only this span also passes the hint from EntityTraceHint.getHintLinkAPM to the
			// tracer.
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeShowBill"
					, EntityTraceHint.getHintLinkAPM())) {
				((IListPlugin) plugin).beforeShowBill(e);
			}
		}, "beforeShowBill", BeforeShowBillFormEvent.class);
	}

	public void fireBillClosedCallBack(BillClosedCallBackEvent e) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".billClosedCallBack" )) {
				((IListPlugin) plugin).billClosedCallBack(e);
			}
		}, "billClosedCallBack", BillClosedCallBackEvent.class);
	}

	/**
	 * Plugins share one args instance, so whatever the last matching plugin leaves in it is what
	 * the caller reads afterwards.
	 */
	public void fireBeforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeCreateListDataProvider" )) {
				((IListPlugin) plugin).beforeCreateListDataProvider(args);
			}
		}, "beforeCreateListDataProvider", BeforeCreateListDataProviderArgs.class);
	}

	public void fireBeforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeCreateListColumns" )) {
				((IListPlugin) plugin).beforeCreateListColumns(args);
			}
		}, "beforeCreateListColumns", BeforeCreateListColumnsArgs.class);
	}

	public void fireBillListHyperLinkClick(HyperLinkClickArgs args) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".billListHyperLinkClick" )) {
				((IListPlugin) plugin).billListHyperLinkClick(args);
			}
		}, "billListHyperLinkClick", HyperLinkClickArgs.class);
	}

	/**
	 * Plugins share the SetFilterEvent, so each one sees any changes made to it by the plugins
	 * before it.
	 */
	public void fireSetFilter(SetFilterEvent args) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".setFilter" )) {
				((IListPlugin) plugin).setFilter(args);
			}
		}, "setFilter", SetFilterEvent.class);

	}

	/**
	 * Uses the inherited invokeMethod rather than invokeListMethod, so the type check happens
	 * here: only plugins implementing ListRowClickListener get the callback, and the span is
	 * opened only for them.
	 */
	public void fireListRowClick(ListRowClickEvent evt) {
		invokeMethod(pl -> {
			if (pl instanceof ListRowClickListener){
				try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, pl.getPluginName() + ".listRowClick")) {
					((ListRowClickListener) pl).listRowClick(evt);
				}
			}

		}, "listRowClick", ListRowClickEvent.class);
	}

	public void fireBeforePackageData(final BeforePackageDataEvent evt) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforePackageData" )) {
				((IListPlugin) plugin).beforePackageData(evt);
			}
		}, "beforePackageData", BeforePackageDataEvent.class);
	}

	public void firePackageData(final PackageDataEvent evt) {
		// No span is opened around each plugin's packageData call, unlike most fire methods.
		invokeListMethod(pl -> ((IListPlugin) pl).packageData(evt), "packageData", PackageDataEvent.class);
	}

	public void fireChat(ChatEvent evt){
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".chat" )) {
				((IListPlugin) plugin).chat(evt);
			}
		}, "chat", ChatEvent.class);
	}

	public void fireListExpandClick(final ListExpandEvent evt) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".expandClick" )) {
				((IListPlugin) plugin).expandClick(evt);
			}
		}, "expandClick", ListExpandEvent.class);
	}

	public void fireListHyperLinkClick(ListHyperLinkClickEvent evt) {
		invokeListMethod(plugin -> {
			try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".hyperLinkClick" )) {
				((IListPlugin) plugin).hyperLinkClick(evt);
			}
		}, "hyperLinkClick", ListHyperLinkClickEvent.class);
	}

	/**
	 * Shorthand for the default toolbar key, the same value as TOOLBARID.
	 */
	public void fireToolbarItemClick() { fireToolbarItemClick("toolbarap"); }

	/**
	 * Also goes through invokeMethod, with addItemClickListeners and a String parameter as the
	 * filter arguments; only AbstractListPlugin instances are asked to register item click
	 * listeners for this key.
	 */
	public void fireToolbarItemClick(String key) {
		invokeMethod(plugin -> {
			if (plugin instanceof AbstractListPlugin){
				try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".addItemClickListeners")) {
					((AbstractListPlugin) plugin).addItemClickListeners(key);
				}
			}
		}, "addItemClickListeners", String.class);
	}

	public void fireCellFieldValue(SetCellFieldValueArgs args) {
		// No trace span here either; the cell value args go straight to each matching plugin.
		invokeListMethod(plugin -> ((IListPlugin) plugin).setCellFieldValue(args), "setCellFieldValue", SetCellFieldValueArgs.class);
	}

	/**
	 * The four export hooks share one shape: each matching plugin gets the event inside its own
	 * span, before and after the export query and the export file.
	 */
	public void fireBeforeQueryOfExport(BeforeQueryOfExportEvent e){
		invokeListMethod( plugin ->{
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeQueryOfExport")){
				((IListPlugin) plugin).beforeQueryOfExport(e);
			}
		},"beforeQueryOfExport",BeforeQueryOfExportEvent.class);
	}

	public void fireAfterQueryOfExport(AfterQueryOfExportEvent e){
		invokeListMethod( plugin ->{
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".afterQueryOfExport")){
				((IListPlugin) plugin).afterQueryOfExport(e);
			}
		},"afterQueryOfExport",AfterQueryOfExportEvent.class);
	}

	public void fireBeforeExportFile(BeforeExportFileEvent e){
		invokeListMethod(plugin ->{
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeExportFile")){
				((IListPlugin) plugin).beforeExportFile(e);
			}
		},"beforeExportFile",BeforeExportFileEvent.class);
	}

	public void fireAfterExportFile(ExportFileEvent e){
		invokeListMethod(plugin ->{
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".afterExportFile")){
				((IListPlugin) plugin).afterExportFile(e);
			}
		},"afterExportFile",ExportFileEvent.class);
	}

	/**
	 * The sensitive-data args are passed without a span.
	 */
	public void fireBeforeDesensitive(SensitiveArgs args){
		invokeListMethod(
				plugin -> ((IListPlugin)plugin).beforeDesensitive(args),
				"beforeDesensitive",
				SensitiveArgs.class);
	}

	public void fireListRowFilter(ListRowFilterEvent evt){
		invokeListMethod(plugin ->{
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".listRowFilter")){
				((IListPlugin) plugin).listRowFilter(evt);
			}
		},"listRowFilter",ListRowFilterEvent.class);
	}

	public void fireSetCellsData(SetCellsDataEvent event) {
		invokeListMethod(
			plugin ->{
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".setCellsData")) {
				((IListPlugin) plugin).setCellsData(event);
				}
			},"setCellsData", SetCellsDataEvent.class
		);
	}
	/**
	 * The span name here uses the plugin's class name rather than getPluginName.
	 */
	public void fireBillListGetEntityTypeListener(GetEntityTypeEventArgs args) {
		invokeListMethod(
			plugin -> {
			try(final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getClass().getName() + ".billListGetEntityType")) {
				((IListPlugin) plugin).billListGetEntityType(args);
			}
		},"billListGetEntityType", GetEntityTypeEventArgs.class);
	}

	/**
	 * Span type shared by every traced call above; as a static constant it can be used above even
	 * though it is declared last.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";
}
