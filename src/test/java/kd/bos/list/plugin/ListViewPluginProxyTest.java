/*
 * Checks that ListViewPluginProxy passes list events only to list plugins that override the
 * matching callback, and that a list view raises those events while it renders and filters. The
 * first test registers three recording plugins and calls every one-argument fire method of
 * AbstractListViewPluginProxy by reflection. The second adds a plugin to the view of a Page,
 * initializes the view again, and drives refresh, filtering and a bill form close through
 * messages. Each plugin records the callbacks it gets in its own calls list, which the tests
 * compare afterwards.
 */
package kd.bos.list.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.example.Page;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellsDataEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/** The list plugin proxy: each fire method reaches the list plugins that override its callback. */
class ListViewPluginProxyTest {
    /** A list plugin that overrides every callback and records the ones it gets. */
    static class EveryCallback extends AbstractListPlugin implements ListRowClickListener {
        /**
         * Names of the callbacks received, in call order; addItemClickListeners also records the
         * key it was given.
         */
        final List<String> calls = new ArrayList<>();

        // @formatter:off
        @Override public void beforeShowBill(BeforeShowBillFormEvent e) { calls.add("beforeShowBill"); }
        @Override public void billClosedCallBack(BillClosedCallBackEvent e) { calls.add("billClosedCallBack"); }
        @Override public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs a) { calls.add("beforeCreateListDataProvider"); }
        @Override public void beforeCreateListColumns(BeforeCreateListColumnsArgs a) { calls.add("beforeCreateListColumns"); }
        @Override public void billListHyperLinkClick(HyperLinkClickArgs a) { calls.add("billListHyperLinkClick"); }
        @Override public void setFilter(SetFilterEvent e) { calls.add("setFilter"); }
        @Override public void listRowClick(ListRowClickEvent e) { calls.add("listRowClick"); }
        @Override public void beforePackageData(BeforePackageDataEvent e) { calls.add("beforePackageData"); }
        @Override public void packageData(PackageDataEvent e) { calls.add("packageData"); }
        @Override public void chat(ChatEvent e) { calls.add("chat"); }
        @Override public void expandClick(ListExpandEvent e) { calls.add("expandClick"); }
        @Override public void hyperLinkClick(ListHyperLinkClickEvent e) { calls.add("hyperLinkClick"); }
        /**
         * The key is recorded so the two ways this is fired can be told apart: tbmain from the
         * reflective call and toolbarap from fireToolbarItemClick.
         */
        @Override public void addItemClickListeners(String key) { calls.add("addItemClickListeners " + key); }
        @Override public void setCellFieldValue(SetCellFieldValueArgs a) { calls.add("setCellFieldValue"); }
        @Override public void beforeQueryOfExport(BeforeQueryOfExportEvent e) { calls.add("beforeQueryOfExport"); }
        @Override public void afterQueryOfExport(AfterQueryOfExportEvent e) { calls.add("afterQueryOfExport"); }
        @Override public void beforeExportFile(BeforeExportFileEvent e) { calls.add("beforeExportFile"); }
        @Override public void afterExportFile(ExportFileEvent e) { calls.add("afterExportFile"); }
        @Override public void beforeDesensitive(SensitiveArgs a) { calls.add("beforeDesensitive"); }
        @Override public void listRowFilter(ListRowFilterEvent e) { calls.add("listRowFilter"); }
        @Override public void setCellsData(SetCellsDataEvent e) { calls.add("setCellsData"); }
        @Override public void billListGetEntityType(GetEntityTypeEventArgs a) { calls.add("billListGetEntityType"); }
        // @formatter:on
    }

    /** A list plugin that overrides one callback only. */
    static class EntityTypeOnly extends AbstractListPlugin {
        /**
         * Must end up holding only billListGetEntityType, which shows that the proxy skips
         * callbacks this plugin inherits without overriding.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void billListGetEntityType(GetEntityTypeEventArgs args) {
            calls.add("billListGetEntityType");
        }
    }

    /** A form plugin (not a list plugin) with a method of a list callback's name. */
    static class FormOnly extends AbstractFormPlugin {
        final List<String> calls = new ArrayList<>();

        /**
         * Has the name of a list callback but no list plugin base, so the proxy must never call
         * it.
         */
        public void chat(ChatEvent e) {
            calls.add("chat");
        }
    }

    @Test
    void eachFireMethodReachesTheListPluginsThatOverrideItsCallback() throws ReflectiveOperationException {
        ListViewPluginProxy proxy = new ListViewPluginProxy();
        EveryCallback every = new EveryCallback();
        EntityTypeOnly entityTypeOnly = new EntityTypeOnly();
        FormOnly formOnly = new FormOnly();
        proxy.registerPlugin(formOnly);
        proxy.registerPlugin(entityTypeOnly);
        proxy.registerPlugin(every);
        List<String> fired = new ArrayList<>();
        // getDeclaredMethods returns methods in no fixed order, so the fired names are only
        // counted and the recorded calls are sorted before they are compared.
        for (Method fire : AbstractListViewPluginProxy.class.getDeclaredMethods()) {
            // Only one-argument fire methods are called here; fireToolbarItemClick takes none and
            // is called separately below.
            if (fire.getName().startsWith("fire") && fire.getParameterCount() == 1) {
                fired.add(fire.getName());
                // A String parameter gets the toolbar key tbmain, and every event parameter gets
                // null, which the recording plugins never read.
                fire.invoke(proxy, fire.getParameterTypes()[0] == String.class ? "tbmain" : null);
            }
        }
        proxy.fireToolbarItemClick();
        // Twenty-two fire methods match the 22 callbacks EveryCallback overrides; the expected
        // list has 23 entries because addItemClickListeners is reached twice.
        assertEquals(22, fired.size());
        List<String> expected = new ArrayList<>(Arrays.asList("beforeShowBill", "billClosedCallBack",
                "beforeCreateListDataProvider", "beforeCreateListColumns", "billListHyperLinkClick", "setFilter",
                "listRowClick", "beforePackageData", "packageData", "chat", "expandClick", "hyperLinkClick",
                "addItemClickListeners tbmain", "setCellFieldValue", "beforeQueryOfExport", "afterQueryOfExport",
                "beforeExportFile", "afterExportFile", "beforeDesensitive", "listRowFilter", "setCellsData",
                "billListGetEntityType", "addItemClickListeners toolbarap"));
        List<String> got = new ArrayList<>(every.calls);
        Collections.sort(expected);
        Collections.sort(got);
        assertEquals(expected, got);
        // The entity type callback reaches this plugin exactly once.
        assertEquals(Collections.singletonList("billListGetEntityType"), entityTypeOnly.calls);
        assertEquals(Collections.emptyList(), formOnly.calls);
    }

    /** A list plugin of the sales order list: status C only, bill numbers marked, the phone hidden. */
    static class AuditedOnly extends AbstractListPlugin {
        final List<String> calls = new ArrayList<>();

        @Override
        public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
            // Hides the phone column by setting visible to 0 before the columns are built, so
            // createGridColumns leaves it out.
            args.getListColumns().stream().filter(c -> "phone".equals(c.getListFieldKey()))
                    .forEach(c -> c.setVisible(0));
        }

        @Override
        public void setFilter(SetFilterEvent e) {
            // Adds billstatus = C to the list's filters, so only the four bills with status C are
            // loaded.
            e.getQFilters().add(new QFilter("billstatus", "=", "C"));
        }

        @Override
        public void packageData(PackageDataEvent e) {
            // The event source is the column description, and only billno values get the trailing
            // asterisk.
            if ("billno".equals(((AbstractColumnDesc) e.getSource()).getFieldKey())) {
                e.setFormatValue(e.getFormatValue() + "*");
            }
        }

        // @formatter:off
        @Override public void listRowFilter(ListRowFilterEvent e) { calls.add("listRowFilter"); }
        /**
         * Recorded with its key so the toolbar registration made by initialize shows up in the
         * call list.
         */
        @Override public void addItemClickListeners(String key) { calls.add("addItemClickListeners " + key); }
        @Override public void billClosedCallBack(BillClosedCallBackEvent e) { calls.add("billClosedCallBack"); }
        // @formatter:on
    }

    @Test
    @SuppressWarnings("unchecked")
    void theListRaisesItsEventsToTheListPluginsOfItsView() throws IOException {
        Page page = new Page("list");
        ListView view = (ListView) page.view;
        AuditedOnly plugin = new AuditedOnly();
        view.addPlugin(plugin);
        // Run again after addPlugin so the new plugin also gets the initialization callbacks, here
        // addItemClickListeners for toolbarap.
        view.initialize();
        List<Map<String, Object>> actions = page.send("{'key':'billlistap','method':'refresh'}");
        // Four bills with status C, each billno ending in the asterisk added by packageData.
        assertEquals(Arrays.asList("SO-003*", "SO-005*", "SO-007*", "SO-010*"), Page.column(Page.arg(actions, "data"), "billno"));
        List<Map<String, Object>> columns = (List<Map<String, Object>>) ((Map<String, Object>) Page.arg(actions, "createGridColumns")).get("columns");
        assertTrue(columns.stream().noneMatch(c -> "phone".equals(c.get("dataIndex"))));
        // Filtering the grid by this condition reaches listRowFilter.
        page.send("{'key':'billlistap','method':'getGridDataByFilter','args':[[{'FieldName':['billno'],'Compare':['59'],'Value':['SO']}]]}");
        // Opens the new bill form; the close message that follows reaches billClosedCallBack.
        view.invokeOperation("new");
        page.send("{'close':null}");
        // Exactly these three calls in this order, so the refresh and the column building record
        // none of the callbacks that append to this list.
        assertEquals(Arrays.asList("addItemClickListeners toolbarap", "listRowFilter", "billClosedCallBack"), plugin.calls);
    }
}
