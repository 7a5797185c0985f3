// Stand-in for the platform's entity joined into a query entity: its name and alias.
package kd.bos.entity.list;

public class JoinEntity {
    private final String entityName;
    private final String alias;

    public JoinEntity(String entityName, String alias) {
        this.entityName = entityName;
        this.alias = alias;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getAlias() {
        return alias;
    }
}
