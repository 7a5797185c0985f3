/*
 * Keeps, in the page cache, the QFilters plugins set per common filter field, so later requests
 * of the page (F7 lists, lookups) can apply them.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;

/**
 * 字段插件过滤条件缓存
 */
public class FieldPluginQFilterMapCache {

    private static final String CACHE_KEY = "fieldPluginQFilterMap";

    private final IPageCache pageCache;

    public FieldPluginQFilterMapCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    /**
     * Replaces the cached map; an empty map removes the entry.
     */
    public void cache(Map<String, List<QFilter>> pluginQFilterMap) {
        if (pluginQFilterMap == null || pluginQFilterMap.isEmpty()) {
            pageCache.remove(CACHE_KEY);
            return;
        }
        pageCache.put(CACHE_KEY, SerializationUtils.serializeToBase64(new HashMap<>(pluginQFilterMap)));
    }

    /**
     * The cached filters of one field; none gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<QFilter> getQFilters(String fieldName) {
        String cached = pageCache.get(CACHE_KEY);
        if (cached == null) {
            return new ArrayList<>(0);
        }
        List<QFilter> qFilters = ((Map<String, List<QFilter>>) SerializationUtils.deSerializeFromBase64(cached)).get(fieldName);
        return qFilters == null ? new ArrayList<>(0) : qFilters;
    }
}
