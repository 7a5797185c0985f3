package kd.bos.list;

import static kd.bos.example.Page.arg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.example.Main;
import kd.bos.example.Page;

/** The small list controls of the tree list page: user list, business list and analysis view. */
class ListControlsTest {
    private static List<Object> messages(List<Map<String, Object>> actions) {
        return actions.stream().filter(a -> "showMessage".equals(a.get("method")))
                .map(a -> ((List<?>) ((List<?>) a.get("args")).get(0)).get(0)).collect(Collectors.toList());
    }

    @Test
    void theUserListHandsEachEventWithItsDataToItsListeners() throws IOException {
        Page page = new Page("treelist");
        assertEquals(Arrays.asList("itemSelect {\"id\":301}"), messages(page.send("{'key':'userlistap','method':'itemSelect','args':[{'id':301}]}")));
        assertEquals(Arrays.asList("backPressed \"home\""), messages(page.send("{'key':'userlistap','method':'backPressed','args':['home']}")));
        assertEquals(Arrays.asList("endSelect [{\"billTypeID\":0,\"mainOrgId\":0,\"pageIndex\":0,\"primaryKeyValue\":301,\"rowKey\":0},"
                + "{\"billTypeID\":0,\"mainOrgId\":0,\"pageIndex\":0,\"primaryKeyValue\":302,\"rowKey\":0}]"),
                messages(page.send("{'key':'userlistap','method':'endSelect','args':[[301,302]]}")));
        assertEquals(Arrays.asList("endSelect null"), messages(page.send("{'key':'userlistap','method':'endSelect','args':[[]]}")));
        assertEquals(Arrays.asList("query \"M00\""), messages(page.send("{'key':'userlistap','method':'getLookUpList','args':['M00']}")));
    }

    @Test
    void aBusinessListClickCanBeCancelledBeforeItIsClicked() throws IOException {
        Page page = new Page("treelist");
        assertEquals(Arrays.asList("beforeItemClick {\"id\":301} open", "itemClick {\"id\":301} open"),
                messages(page.send("{'key':'bizcustomlistap','method':'itemClick','args':[{'id':301},'open']}")));
        assertEquals(Arrays.asList("beforeItemClick {\"id\":301} delete"),
                messages(page.send("{'key':'bizcustomlistap','method':'itemClick','args':[{'id':301},'delete']}")));
    }

    @Test
    void theAnalysisViewsFieldsComeBackFromTheStartAndTheSessionGoesOn() throws IOException {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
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
        assertEquals(3, lines.length);
        JSONArray fields = JSON.parseArray(lines[1]).getJSONObject(0).getJSONArray("args").getJSONArray(0);
        assertEquals(Arrays.asList("number", "name", "group.name"),
                fields.stream().map(f -> ((JSONObject) f).getString("key")).collect(Collectors.toList()));
        assertTrue(lines[2].contains("M005"));
    }
}
