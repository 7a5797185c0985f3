// Stand-in for the platform's design-time client rule: a precondition and the client actions it
// applies, built into the runtime client rule.
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.rule.ClientBR;
import kd.bos.metadata.entity.EntityMetadata;

public class ClientRule {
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

    public ClientBR buildEntityRule(EntityMetadata entityMetadata) {
        ClientBR rule = new ClientBR();
        rule.setPreCondition(preCondition);
        rule.setActions(new ArrayList<>(actions));
        return rule;
    }
}
