// Stand-in for the platform's entity metadata provider: reads the entity types the start registered.
package kd.bos.entity;

public class EntityMetadataProvider {
    public MainEntityType getDataEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }
}
