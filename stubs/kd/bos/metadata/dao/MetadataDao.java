// Stand-in for the platform's metadata store: returns the form and entity metadata the start
// registered, by id or by number, and nothing else.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    /**
     * In this stub, metadata lives only in static in-memory maps that register fills, so anything
     * never registered reads as null.
     */
    private static final Map<String, Object> METAS = new ConcurrentHashMap<>();
    private static final Map<String, String> IDS = new ConcurrentHashMap<>();
    private static final Map<String, String> NUMBERS = new ConcurrentHashMap<>();

    public static void register(FormMetadata meta) {
        register(MetaCategory.Form, meta.getId(), meta.getKey(), meta);
    }

    public static void register(EntityMetadata meta) {
        register(MetaCategory.Entity, meta.getId(), meta.getKey(), meta);
    }

    private static void register(MetaCategory category, String id, String number, Object meta) {
        METAS.put(category + "|" + id, meta);
        IDS.put(category + "|" + number, id);
        NUMBERS.put(category + "|" + id, number);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return number == null ? null : IDS.get(category + "|" + number);
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return id == null ? null : METAS.get(category + "|" + id);
    }

    static String getNumberById(String id, MetaCategory category) {
        return id == null ? null : NUMBERS.get(category + "|" + id);
    }
}
