// Stand-in for the platform's analysis (Qing) page helpers: there is no analysis engine here, so each
// request is recorded as a client action named after it, with its parameters.
package kd.bos.qing.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class QingFormUtil {
    private static void record(IFormView view, String request, String params, String controlKey) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("params", params);
        args.put("key", controlKey);
        view.getService(IClientViewProxy.class).addAction("qing." + request, args);
    }

    public static void openUserForm(String params, IFormView view, String controlKey) {
        record(view, "openUserForm", params, controlKey);
    }

    public static void closeTab(IFormView view) {
        record(view, "closeTab", null, null);
    }

    public static void openQingIFramePageInTab(String params, IFormView view) {
        record(view, "openQingIFramePageInTab", params, null);
    }

    public static void openRoleForm(String params, IFormView view, String controlKey) {
        record(view, "openRoleForm", params, controlKey);
    }

    public static void openAppMenuForm(String controlKey, IFormView view) {
        record(view, "openAppMenuForm", null, controlKey);
    }

    public static void openAppChooseForm(String controlKey, IFormView view) {
        record(view, "openAppChooseForm", null, controlKey);
    }

    public static void addCardToHomepage(String params, IFormView view) {
        record(view, "addCardToHomepage", params, null);
    }

    public static void linkageJump(String params, IFormView view) {
        record(view, "linkageJump", params, null);
    }

    public static void openNewTabWithFormId(String params, IFormView view) {
        record(view, "openNewTabWithFormId", params, null);
    }
}
