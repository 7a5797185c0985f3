package kd.bos.list;

import static kd.bos.example.Page.arg;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListField;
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
    void theAnalysisViewHandsItsRequestsToTheAnalysisHelperAndListsTheListsFields() throws IOException {
        Page page = new Page("treelist");
        Map<?, ?> tab = arg(page.send("{'key':'qingview','method':'openTab','args':['sales']}"), "qing.openQingIFramePageInTab");
        assertEquals("sales", tab.get("params"));
        Map<?, ?> form = arg(page.send("{'key':'qingview','method':'openUserForm','args':['u1']}"), "qing.openUserForm");
        assertEquals(Arrays.asList("u1", "qingview"), Arrays.asList(form.get("params"), form.get("key")));
        assertEquals("j", ((Map<?, ?>) arg(page.send("{'key':'qingview','method':'linkageJump','args':['j']}"), "qing.linkageJump")).get("params"));
        List<ListField> fields = ((QingView) page.view.getControl("qingview")).getListFields();
        assertEquals(Arrays.asList("number", "name", "group.name"), fields.stream().map(ListField::getKey).collect(Collectors.toList()));
    }
}
