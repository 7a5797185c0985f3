// Stand-in for the platform's query entity type: a main type defined over another entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    private String entityName;

    public QueryEntityType() {
    }

    public QueryEntityType(String name) {
        super(name);
    }

    public String getEditEntityAliasName() {
        return entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
