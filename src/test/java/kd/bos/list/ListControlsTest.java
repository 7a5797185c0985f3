/*
 * Sends JSON requests to the small controls of the tree list page and records what reaches their
 * listeners, in the order events arrive. The user list passes each event's data through, the
 * business list fires a before-click event that the page's plugin can cancel, and the last test
 * runs the Main entry point end to end, feeding requests through standard input and reading the
 * responses it prints.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.example.Main;
import kd.bos.example.Page;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;

/** The small list controls of the tree list page: user list, business list and analysis view. */
class ListControlsTest {
    /** Records what the list controls' events carry. */
    static class Recorder implements ListSelectedListener, ItemClickListener {
        /**
         * One entry per event in arrival order, so tests read it by index in the order they sent
         * requests.
         */
        final List<Object> data = new ArrayList<>();

        // @formatter:off
        @Override public void itemSelect(ItemSelectEvent evt) { data.add(evt.getData()); }
        @Override public void backPressed(BackPressedEvent evt) { data.add(evt.getData()); }
        @Override public void endSelect(EndSelectEvent evt) { data.add(evt.getData()); }
        @Override public void query(QueryListEvent evt) { data.add(evt.getData()); }
        /**
         * Before-click entries carry a "before " prefix, so the record shows whether a click
         * followed its before-click.
         */
        @Override public void beforeItemClick(BeforeItemClickEvent evt) { data.add("before " + evt.getItemKey() + " " + evt.getOperationKey()); }
        @Override public void itemClick(ItemClickEvent evt) { data.add(evt.getItemKey() + " " + evt.getOperationKey()); }
        // @formatter:on
    }

    @Test
    void theUserListHandsEachEventWithItsDataToItsListeners() throws IOException {
        Page page = new Page("treelist");
        Recorder recorder = new Recorder();
        ((UserList) page.view.getControl("userlistap")).addListSelectedListener(recorder);
        page.send("{'key':'userlistap','method':'itemSelect','args':[{'id':301}]}");
        page.send("{'key':'userlistap','method':'backPressed','args':['home']}");
        page.send("{'key':'userlistap','method':'endSelect','args':[[301,302]]}");
        // An empty selection reaches endSelect with null data, and getLookUpList reaches query
        // with its search text.
        page.send("{'key':'userlistap','method':'endSelect','args':[[]]}");
        page.send("{'key':'userlistap','method':'getLookUpList','args':['M00']}");
        assertEquals(301, ((Map<?, ?>) recorder.data.get(0)).get("id"));
        assertEquals("home", recorder.data.get(1));
        // The second endSelect payload arrives as a selected-row collection whose primary keys are
        // the posted ids.
        assertEquals(Arrays.asList(301, 302), ((ListSelectedRowCollection) recorder.data.get(2)).stream()
                .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
        assertEquals(Arrays.asList(null, "M00"), recorder.data.subList(3, 5));
    }

    @Test
    void aBusinessListClickCanBeCancelledBeforeItIsClicked() throws IOException {
        Page page = new Page("treelist");
        Recorder recorder = new Recorder();
        ((BizCustomList) page.view.getControl("bizcustomlistap")).addCustomListListener(recorder);
        // The clicked row is passed on as JSON text: open yields both entries, delete only its
        // before-click entry.
        page.send("{'key':'bizcustomlistap','method':'itemClick','args':[{'id':301},'open']}");
        // the page's plugin refuses delete before it is clicked
        page.send("{'key':'bizcustomlistap','method':'itemClick','args':[{'id':301},'delete']}");
        assertEquals(Arrays.asList("before {\"id\":301} open", "{\"id\":301} open", "before {\"id\":301} delete"), recorder.data);
    }

    @Test
    void theAnalysisViewsFieldsComeBackFromTheStartAndTheSessionGoesOn() throws IOException {
        // The real streams are kept and restored in finally, so later tests do not read from or
        // print into the buffers.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Two requests, one per line: the field list of the analysis view, then a click on tree
        // node 11.
        System.setIn(new ByteArrayInputStream(("{\"key\":\"qingview\",\"method\":\"getListFields\"}\n"
                + "{\"key\":\"treeview\",\"method\":\"treeNodeClick\",\"args\":[\"11\",\"12\"]}\n").getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Main.main(new String[]{"treelist"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String[] lines = printed.toString("UTF-8").split("\n");
        // Three printed lines are expected; the fields are read from the second and the node-click
        // result from the third.
        assertEquals(3, lines.length);
        // The field array is the first argument of the first action.
        JSONArray fields = JSON.parseArray(lines[1]).getJSONObject(0).getJSONArray("args").getJSONArray(0);
        assertEquals(Arrays.asList("number", "name", "group.name"),
                fields.stream().map(f -> ((JSONObject) f).getString("key")).collect(Collectors.toList()));
        assertTrue(lines[2].contains("M005"));
    }
}
