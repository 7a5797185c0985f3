// Stand-in for the platform's client-rule context: the rule's precondition and the list its client
// actions are appended to.
package kd.bos.form.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class ClientRuleExecuteContext {
    private final String preCondition;
    private final List<Map<String, Object>> clientRules;

    public ClientRuleExecuteContext(IDataModel model, String preCondition, List<Map<String, Object>> clientRules) {
        this.preCondition = preCondition;
        this.clientRules = clientRules;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public List<Map<String, Object>> getClientRules() {
        return clientRules;
    }
}
