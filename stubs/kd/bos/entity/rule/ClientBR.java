// Stand-in for the platform's client-side business rule: a rule sent to the client by group.
package kd.bos.entity.rule;

public class ClientBR extends BR {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
