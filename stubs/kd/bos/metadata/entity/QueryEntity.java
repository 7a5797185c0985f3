// Stand-in for the platform's query entity item: the entity a query list reads.
package kd.bos.metadata.entity;

public class QueryEntity extends EntityItem<Object> {
    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
