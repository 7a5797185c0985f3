/*
 * Opens the tree report page and checks the organization tree it renders and the tree-shaped list
 * beside it: the root and its two children, the focused node, the top-level rows, the children of
 * one row fetched on request, and how expand-all and collapse-all change the number of rows a
 * window returns.
 */
package kd.bos.report;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.column;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.example.Page;

/** The tree report page: the organization tree beside a list whose rows are a tree too. */
class TreeReportTest {
    @Test
    void theTreeIsBuiltFromFlatNodesAndTheListShowsRootsThenChildren() throws IOException {
        Page page = new Page("treereport");
        // addNodes carries root nodes that already hold their children.
        List<TreeNode> roots = arg(page.rendered, "addNodes");
        assertEquals("All organizations", roots.get(0).getText());
        assertEquals(2, roots.get(0).getChildren().size());
        TreeNode focused = arg(page.rendered, "focusNode");
        assertEquals("o101", focused.getId());
        // Before any expansion, the list shows only the two top-level rows.
        assertEquals(Arrays.asList("North branch", "Head office"), column(arg(page.rendered, "data"), "name"));

        // A third argument to getVirtualData names the parent row, o101, and its four child rows
        // come back.
        Map<String, Object> children = arg(page.send("{'key':'reportlistap','method':'getVirtualData','args':[0,50,'o101']}"),
                "setVirtualData");
        assertEquals(Arrays.asList("SO-003", "SO-004", "SO-007", "SO-008"), column(children, "name"));

        List<Map<String, Object>> expanded = page.send("{'key':'reportlistap','method':'expandAllNode','args':[]}");
        assertEquals(true, arg(expanded, "expandAllNode"));
        // Once everything is expanded, a window of 50 returns all 12 rows, the two top rows
        // included.
        assertEquals(12, column(arg(page.send("{'key':'reportlistap','method':'getVirtualData','args':[0,50]}"), "setVirtualData"),
                "name").size());
        List<Map<String, Object>> collapsed = page.send("{'key':'reportlistap','method':'collapseAllNode','args':[]}");
        assertEquals(true, arg(collapsed, "collapseAllNode"));
        // Collapsing brings the window back to the two top rows.
        assertEquals(2, column(arg(page.send("{'key':'reportlistap','method':'getVirtualData','args':[0,50]}"), "setVirtualData"),
                "name").size());
    }
}
