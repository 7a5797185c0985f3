// Stand-in for the platform's page cache: a map per page.
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    /**
     * In this stub, entries stay in a static in-process map that every PageCache of the same page
     * id shares, and they never expire.
     */
    private static final Map<String, Map<String, Object>> PAGES = new ConcurrentHashMap<>();

    private final Map<String, Object> entries;

    public PageCache(String pageId) {
        this.entries = PAGES.computeIfAbsent(pageId, k -> new HashMap<>());
    }

    @Override
    public String get(String key) {
        Object v = entries.get(key);
        return v instanceof String ? (String) v : null;
    }

    @Override
    public void put(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBigObject(String key) {
        return (T) entries.get(key);
    }

    @Override
    public void putBigObject(String key, Object value) {
        entries.put(key, value);
    }

    @Override
    public void removeBigObject(String key) {
        entries.remove(key);
    }
}
