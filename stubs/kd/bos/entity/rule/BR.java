// Stand-in for the platform's business rule: a precondition and the actions it applies.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.rule.ClientRuleExecuteContext;

public class BR {
    private String preCondition;
    private List<Map<String, Object>> actions = new ArrayList<>();

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    public void setActions(List<Map<String, Object>> actions) {
        this.actions = actions;
    }

    // The client evaluates the condition, so each action goes out with it as "cond".
    public void execute(ClientRuleExecuteContext context) {
        for (Map<String, Object> action : actions) {
            Map<String, Object> clientAction = new HashMap<>(action);
            clientAction.put("cond", context.getPreCondition());
            context.getClientRules().add(clientAction);
        }
    }
}
