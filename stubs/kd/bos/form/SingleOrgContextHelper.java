// Stand-in for the platform's single-org context helper: the start runs with several orgs, so a card view gets no single-org context.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class SingleOrgContextHelper {
    public static void createCardSingleOrgContext(Control control, List<Map<String, Object>> items) {
    }
}
