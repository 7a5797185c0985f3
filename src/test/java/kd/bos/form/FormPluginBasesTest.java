/*
 * Builds a function-parameter editor view whose parent is an expression-editor view, and checks
 * what an AbstractFuncParamPlugIn subclass reads and what setting it returns. The variables,
 * entity number and entity items are set only on the parent's parameter, so the parent view has to
 * be attached to the child before read is called, while the function id comes from the child's own
 * parameter.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.func.AbstractFuncParamPlugIn;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

/** The plugin base for function-parameter editors. */
class FormPluginBasesTest {
    /** An editor for one function: it reads what the expression editor that opened it offers. */
    static class SumEditor extends AbstractFuncParamPlugIn {
        /**
         * Joins the variable tree's text, the entity number, the first entity item's key and the
         * number of custom params; the expected 3 equals the three custom params set on the parent
         * parameter.
         */
        String read() {
            TreeNode vars = getVarNodes();
            List<Map<String, Object>> items = getEntityItems();
            return vars.getText() + "|" + getEntityNumber() + "|" + items.get(0).get("key") + "|" + getCustParams().size();
        }
    }

    /**
     * Gives the parameter its page id and wraps it in a view over a data model built with null.
     */
    private static FormView view(FormShowParameter parameter, String pageId) {
        parameter.setPageId(pageId);
        return new FormView(parameter, new FormDataModel(null));
    }

    @Test
    void aFunctionEditorReadsItsParentViewAndReturnsItsFunctionCall() {
        FormShowParameter expression = new FormShowParameter();
        expression.setCustomParam("vars", "{\"id\":\"root\",\"text\":\"Variables\"}");
        expression.setCustomParam("entitynumber", "sample_bill");
        expression.setCustomParam("entityItems", Collections.singletonList(Collections.singletonMap("key", "sample_bill")));
        FormShowParameter editor = new FormShowParameter();
        editor.setCustomParam("funcid", "SUM");
        FormView child = view(editor, "funcparam_editor");
        SumEditor plugin = new SumEditor();
        plugin.setView(child);
        child.setParentView(view(expression, "funcparam_expression"));

        assertEquals("Variables|sample_bill|sample_bill|3", plugin.read());
        // The setting is the child's funcid followed by empty parentheses.
        assertEquals("SUM()", plugin.getSetting());
    }
}
