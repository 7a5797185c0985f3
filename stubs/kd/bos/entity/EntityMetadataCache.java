// Stand-in for the platform's entity metadata cache: returns the entity types the start registered.
package kd.bos.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> OPERATES = new ConcurrentHashMap<>();

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return entityNumber == null ? null : TYPES.get(entityNumber);
    }

    // each operation is a map with "key" and "permission" (the permission item id)
    public static void registerDataEntityOperate(String entityNumber, List<Map<String, String>> operates) {
        OPERATES.put(entityNumber, operates);
    }

    public static List<Map<String, String>> getDataEntityOperate(String entityNumber) {
        return OPERATES.getOrDefault(entityNumber, Collections.emptyList());
    }
}
