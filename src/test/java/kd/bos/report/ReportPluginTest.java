/*
 * Registers a recording plugin on an opened report page and drives the report list directly
 * instead of through client requests. It checks which plugin hooks a query fires and in what
 * order, and that a veto from verifyQuery stops the query before beforeQuery and leaves the
 * earlier result in place. It also checks that the message set in beforeQuery is what
 * showQueryMessage shows, and that fireResetColumns reaches the plugin.
 */
package kd.bos.report;

import static kd.bos.example.Page.arg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.example.Page;
import kd.bos.report.events.LoadUserGridConfigRowsEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.report.plugin.IReportFormUserGridConfigPlugin;
import kd.bos.report.plugin.ReportViewPluginProxy;

/** The hooks the report view fires to the page's report plugins, and the helpers around a query. */
class ReportPluginTest {
    /** A report author's plugin: records the hooks it gets and may veto the query. */
    static class RecordingPlugin extends AbstractReportFormPlugin implements IReportFormUserGridConfigPlugin {
        /**
         * Hook names in call order, so the test can check both which hooks ran and their sequence.
         */
        final List<String> hooks = new ArrayList<>();
        /**
         * The answer verifyQuery gives; set to false to veto the second query.
         */
        boolean allow = true;

        @Override
        public boolean verifyQuery(ReportQueryParam queryParam) {
            hooks.add("verifyQuery");
            return allow;
        }

        @Override
        public void beforeQuery(ReportQueryParam queryParam) {
            hooks.add("beforeQuery");
            // The message set here is the one showQueryMessage later puts in showMessage.
            queryParam.setMessage("queried");
        }

        @Override
        public void afterQuery(ReportQueryParam queryParam) {
            hooks.add("afterQuery");
        }

        @Override
        public void resetColumns(List<AbstractReportColumn> columns) {
            hooks.add("resetColumns");
        }

        @Override
        public void loadUserGridConfigRows(LoadUserGridConfigRowsEvent event) {
            hooks.add("loadUserGridConfigRows");
        }
    }

    @Test
    void pluginsGetTheQueryHooksAndAVetoStopsTheQuery() throws IOException {
        Page page = new Page("report");
        RecordingPlugin plugin = new RecordingPlugin();
        plugin.setView(page.view);
        ReportViewPluginProxy proxy = (ReportViewPluginProxy) page.view.getPluginProxy();
        proxy.registerPlugin(plugin);
        ReportList list = page.view.getControl("reportlistap");
        // The queryId of the opening query, used to tell whether a later submit ran a new query.
        Object firstQuery = ((Map<?, ?>) arg(page.rendered, "data")).get("queryId");

        // A submit with a fresh parameter fires verify, before, after, then the loading of the
        // user's grid config rows, in that order.
        list.submitTask(new ReportQueryParam(), null);
        assertEquals(Arrays.asList("verifyQuery", "beforeQuery", "afterQuery", "loadUserGridConfigRows"), plugin.hooks.subList(0, 4));
        Object secondQuery = ((Map<?, ?>) arg(page.view.getClientViewProxy().takeActions(), "data")).get("queryId");
        // The data sent after the submit carries a new queryId, so a new result was built.
        assertNotEquals(firstQuery, secondQuery);
        ReportCommonUtils.showQueryMessage((IReportView) page.view, list.getReportCache());
        ReportCommonUtils.showQueryMessage((IReportView) page.view, list.getReportCache());
        List<Object> shown = arg(page.view.getClientViewProxy().takeActions(), "showMessage");
        assertEquals(Arrays.asList("queried"), shown);

        plugin.hooks.clear();
        // From here verifyQuery returns false.
        plugin.allow = false;
        list.submitTask(new ReportQueryParam(), null);
        assertEquals("verifyQuery", plugin.hooks.get(0));
        assertTrue(!plugin.hooks.contains("beforeQuery"));
        // The hooks stop after verifyQuery, and the data sent back still carries the second
        // query's id, so the earlier result stays.
        assertEquals(secondQuery, ((Map<?, ?>) arg(page.view.getClientViewProxy().takeActions(), "data")).get("queryId"));

        plugin.hooks.clear();
        // The list's columns are passed to the plugin's resetColumns and no other hook runs.
        proxy.fireResetColumns(list.getColumns());
        assertEquals(Arrays.asList("resetColumns"), plugin.hooks);
    }
}
