/*
 * Static helpers that hand the saved user settings of a column group down to its child columns;
 * FlexListColumn uses them for its dimension columns.
 */
package kd.bos.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the saved user settings of a column group down to its child columns.
 */
final class ListColumnGroupConfigUtil {

    private ListColumnGroupConfigUtil() {
    }

    /**
     * Collects the saved child settings of a group, at any depth, into the given list and returns
     * them keyed by list field key. Null settings give an empty map.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> getChildItemSetting(List<Map<String, Object>> collected,
            Map<String, Object> groupSettings) {
        Map<String, Object> childItemSetting = new HashMap<>(16);
        if (groupSettings == null || !(groupSettings.get("items") instanceof List)) {
            return childItemSetting;
        }
        for (Object item : (List<Object>) groupSettings.get("items")) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> itemSettings = (Map<String, Object>) item;
            collected.add(itemSettings);
            if (itemSettings.get("listFieldKey") != null) {
                childItemSetting.put(itemSettings.get("listFieldKey").toString(), itemSettings);
            }
            childItemSetting.putAll(getChildItemSetting(collected, itemSettings));
        }
        return childItemSetting;
    }

    /**
     * Gives the child the saved settings stored under its list field key; a child without saved
     * settings keeps its design values.
     */
    @SuppressWarnings("unchecked")
    static void setListColumnGroupSetting(Map<String, Object> childItemSetting, IListColumnConfig child) {
        Object settings = childItemSetting.get(child.getListFieldKey());
        child.setUserConfigColumnSettings(settings instanceof Map ? (Map<String, Object>) settings : null);
    }
}
