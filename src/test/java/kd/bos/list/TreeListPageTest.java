/*
 * Drives the material tree list and the group list through Page messages, checking both the
 * actions sent back and the group rows read with ORM. Click messages name the parent id and the
 * node id. Toolbar clicks open forms or confirmations, and a following message carrying close,
 * save or confirm answers them. The ORM store is shared with pages opened later in the same run,
 * so an added group is removed in finally, while a renamed group is still seen by a page opened
 * afterwards.
 */
package kd.bos.list;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.example.Main;
import kd.bos.example.Page;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** The tree list pages: materials under their group tree, and the groups under their parents. */
class TreeListPageTest {
    /**
     * The entity whose rows stored and enabled query.
     */
    private static final String GROUP = "sample_materialgroup";

    /**
     * Values of the number column in the data action of the given list.
     */
    private static List<Object> numbers(List<Map<String, Object>> actions) {
        return column(arg(actions, "data"), "number");
    }

    private static List<String> texts(TreeNode node) {
        return node.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    /**
     * True when a group row with this id is stored; checked before and after a confirmation to
     * show that only the answer deletes.
     */
    private static boolean stored(Object id) {
        return ORM.create().exists(GROUP, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * Ids of the groups whose enable field equals the value, in the order the query returns them.
     */
    private static List<Object> enabled(String value) {
        return ORM.create().query(GROUP, "id", new QFilter[]{new QFilter("enable", "=", value)}).stream()
                .map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void openingTheTreeListBuildsTheGroupTreeAndShowsItsToolbar() throws IOException {
        Page page = new Page("treelist");
        // Only the tree list shows these toolbar keys; the group list opened below sends no
        // setVisible at all.
        assertEquals(Arrays.asList("btnnew", "btnedit", "btndel", "searchap"), ((Map<?, ?>) arg(page.rendered, "setVisible")).get("keys"));
        // The root has id 0; node 14 lies two levels below it, so getTreeNode searches deeper than
        // the direct children.
        TreeNode root = arg(page.rendered, "addNode");
        assertEquals("0", root.getId());
        assertEquals(Arrays.asList("Finished goods", "Packaging", "Raw materials"), texts(root));
        assertEquals("RM.MT.ST", root.getTreeNode("14").getLongNumber());
        // With no node selected, the grid holds all five materials.
        assertEquals(5, numbers(page.rendered).size());
        assertTrue(new Page("grouplist").rendered.stream().noneMatch(a -> "setVisible".equals(a.get("method"))));
    }

    @Test
    void aNodeClickListsTheRowsOfTheGroupAndItsChildrenAndADoubleClickTogglesIt() throws IOException {
        Page page = new Page("treelist");
        // Clicking 12 lists the materials of 12 and of its child, three rows, while clicking 13
        // lists only M003.
        assertEquals(Arrays.asList("M001", "M002", "M005"), numbers(page.send("{'key':'treeview','method':'treeNodeClick','args':['11','12']}")));
        assertEquals(Arrays.asList("M003"), numbers(page.send("{'key':'treeview','method':'treeNodeClick','args':['11','13']}")));
        // The same double click sent twice first expands node 12 and then collapses it, so the
        // page keeps the expanded state between messages.
        assertEquals("12", arg(page.send("{'key':'treeview','method':'treeNodeDoubleClick','args':['11','12']}"), "expand"));
        assertEquals("12", arg(page.send("{'key':'treeview','method':'treeNodeDoubleClick','args':['11','12']}"), "collapse"));
        // The root, sent with an empty parent id, lists all five materials again.
        assertEquals(5, numbers(page.send("{'key':'treeview','method':'treeNodeClick','args':['','0']}")).size());
    }

    @Test
    void theGroupToolbarAddsEditsAndDeletesGroups() throws IOException {
        Page page = new Page("treelist");
        // Selected first because btnnew takes the parent of the new group from the current node,
        // here 12.
        page.send("{'key':'treeview','method':'treeNodeClick','args':['11','12']}");
        Map<String, Object> shown = arg(page.send("{'key':'btnnew','method':'click'}"), "showForm");
        assertEquals(GROUP, shown.get("formId"));
        assertEquals("group_bar_add", ((CloseCallBack) shown.get("closeCallBack")).getActionId());
        assertEquals("12", ((Map<?, ?>) ((Map<?, ?>) shown.get("customParams")).get("tree_parent_id")).get("value"));
        try {
            // One message both carries the saved row and closes the form, so group 17 exists when
            // the close callback rebuilds the tree under 12.
            List<Map<String, Object>> added = page.send("{'close':{'currentNode':'17','parentId':'12'},"
                    + "'save':{'id':17,'number':'CU','name':'Copper','longnumber':'RM.MT.CU','parent':12,'enable':'1'}}");
            assertEquals("Copper", ((TreeNode) arg(added, "updateNode")).getTreeNode("17").getText());
        } finally {
            // Removes group 17 even when the assertion fails, so later pages see the original
            // groups.
            ORM.create().delete(GROUP, new Object[]{17L});
        }

        page.send("{'key':'treeview','method':'treeNodeClick','args':['11','12']}");
        // Editing opens the same form with operate set to edit.
        assertEquals("edit", ((Map<?, ?>) ((Map<?, ?>) arg(page.send("{'key':'btnedit','method':'click'}"), "showForm")).get("customParams")).get("operate"));
        // The rename of group 12 is saved and not undone, so everything opened later in the run
        // sees it.
        List<Map<String, Object>> edited = page.send("{'close':{'currentNode':'12','parentId':'11'},"
                + "'save':{'id':12,'number':'MT','name':'Metals and alloys','longnumber':'RM.MT','parent':11,'enable':'1'}}");
        assertEquals("Metals and alloys", ((TreeNode) arg(edited, "updateNode")).getText());
        // the materials of the group read the saved name
        assertEquals(Arrays.asList("Steel", "Metals and alloys", "Metals and alloys"), column(arg(edited, "data"), "group_name"));
        // the page opened again in the same run keeps the saved name
        assertEquals(Arrays.asList("Steel", "Metals and alloys", "Plastics", "Finished goods", "Metals and alloys"),
                column(arg(new Page(Main.open("treelist")).rendered, "data"), "group_name"));

        // Packaging is node 16, directly under the root 0.
        page.send("{'key':'treeview','method':'treeNodeClick','args':['0','16']}");
        // Deleting asks first, and the group stays stored until the confirm message answers Yes.
        assertEquals("group_bar_del", ((Map<?, ?>) arg(page.send("{'key':'btndel','method':'click'}"), "showConfirm")).get("callBackId"));
        assertTrue(stored(16));
        List<Map<String, Object>> deleted = page.send("{'confirm':'Yes'}");
        assertFalse(stored(16));
        assertFalse(texts(arg(deleted, "updateNode")).contains("Packaging"));
        // The row count stays at five after the delete.
        assertEquals(5, numbers(deleted).size());
    }

    @Test
    void aNewBillOpenedFromTheListGetsTheCurrentGroupFromTheTreePlugin() throws IOException {
        Page page = new Page("treelist");
        page.send("{'key':'treeview','method':'treeNodeClick','args':['11','12']}");
        // The bill's new item on toolbarap, not btnnew, still passes the selected group 12 as
        // tree_parent_id.
        Map<?, ?> shown = arg(page.send("{'key':'toolbarap','method':'itemClick','args':['tblnew','new']}"), "showForm");
        assertEquals("12", ((Map<?, ?>) ((Map<?, ?>) shown.get("customParams")).get("tree_parent_id")).get("value"));
    }

    @Test
    void theTreeSearchStepsThroughTheMatchingNodes() throws IOException {
        Page page = new Page("treelist");
        // The same text is sent three times; each send moves to the next matching node, 11 then
        // 12, and the third wraps back to 11 and lists its materials M001, M002, M003 and M005.
        String search = "{'key':'searchap','method':'enter','args':['als']}";
        assertEquals("11", arg(page.send(search), "focusNodeWithoutChildren"));
        assertEquals("12", arg(page.send(search), "focusNodeWithoutChildren"));
        List<Map<String, Object>> wrapped = page.send(search);
        assertEquals("11", arg(wrapped, "focusNodeWithoutChildren"));
        assertEquals(Arrays.asList("M001", "M002", "M003", "M005"), numbers(wrapped));
        // A text that matches no node focuses nothing, and the tip notification's value is a
        // one-element list.
        List<Map<String, Object>> none = page.send("{'key':'searchap','method':'enter','args':['zzz']}");
        assertNull(arg(none, "focusNodeWithoutChildren"));
        assertEquals(1, ((List<?>) arg(none, "showTipNotification")).size());
    }

    @Test
    void deletingOrDisablingAGroupWithChildrenAsksAndThenTakesItsDescendants() throws IOException {
        Page page = new Page("grouplist");
        // Selects group 12 by posting the grid's selected row index together with that row's data.
        page.send("{'key':'billlistap','method':'postBack','args':[{'selectedRows':[0],'selDatas':[[12,'MT','Metals','RM.MT','1']]}]}");
        Map<?, ?> asked = arg(page.send("{'key':'toolbarap','method':'itemClick','args':['tbldel','delete']}"), "showConfirm");
        // delbyall is asked because group 12 has child 14; answering Yes deletes both and reports
        // 12 and 14.
        assertEquals("delbyall", asked.get("callBackId"));
        // the box offers the answer its handler takes
        assertEquals(MessageBoxOptions.YesNo, asked.get("options"));
        assertTrue(stored(12));
        assertEquals(Arrays.asList(12L, 14L), ((Map<?, ?>) arg(page.send("{'confirm':'Yes'}"), "showOperationResult")).get("successPkIds"));
        assertFalse(stored(14));

        page.send("{'key':'billlistap','method':'postBack','args':[{'selectedRows':[0],'selDatas':[[11,'RM','Raw materials','RM','1']]}]}");
        assertEquals("disablebyall", ((Map<?, ?>) arg(page.send("{'key':'toolbarap','method':'itemClick','args':['tbldisable','disable']}"), "showConfirm")).get("callBackId"));
        // Answering No disables nothing, so the query for enable 0 stays empty.
        page.send("{'confirm':'No'}");
        assertTrue(enabled("0").isEmpty());
        page.send("{'key':'toolbarap','method':'itemClick','args':['tbldisable','disable']}");
        // Yes disables 11 and its remaining child 13; 12 and 14 were deleted above, so they are
        // absent from the result.
        page.send("{'confirm':'Yes'}");
        assertEquals(Arrays.asList(11L, 13L), enabled("0"));

        // Group 16 has no children, so delete runs at once and reports its result without any
        // confirmation.
        page.send("{'key':'billlistap','method':'postBack','args':[{'selectedRows':[0],'selDatas':[[16,'PK','Packaging','PK','1']]}]}");
        assertEquals(Arrays.asList(16L), ((Map<?, ?>) arg(page.send("{'key':'toolbarap','method':'itemClick','args':['tbldel','delete']}"), "showOperationResult")).get("successPkIds"));
    }
}
