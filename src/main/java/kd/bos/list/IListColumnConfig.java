/*
 * A list column as the user's column settings see it: the design visibility bits and fixed state,
 * which the user's saved settings of the column override, and the maps the column-settings page
 * shows.
 */
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;

/**
 * A list column as the user's column settings see it. The design values (visibility bits, fixed
 * state) can be overridden by the saved user settings of the column, a map with the keys of
 * getListColumnConfigMap ("visible", "fixed", ...).
 */
public interface IListColumnConfig {

    String getListFieldKey();

    LocaleString getCaption();

    LocaleString getEntityCaption();

    /**
     * Visibility bits: 1 normal list, 2 lookup list, 8 outside a list form.
     */
    int getVisible();

    void setVisible(int visible);

    boolean isFixed();

    String getTextAlign();

    boolean isHeaderField();

    Map<String, Object> getUserConfigColumnSettings();

    void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings);

    /**
     * Visibility bits after the user's saved setting, which wins over the design value.
     */
    default int getUserVisible() {
        Map<String, Object> settings = getUserConfigColumnSettings();
        if (settings != null && settings.get("visible") != null) {
            return Integer.parseInt(settings.get("visible").toString());
        }
        return getVisible();
    }

    /**
     * Fixed (frozen) state after the user's saved setting, which wins over the design value.
     */
    default boolean getUserFixed() {
        Map<String, Object> settings = getUserConfigColumnSettings();
        if (settings != null && settings.get("fixed") != null) {
            return Boolean.parseBoolean(settings.get("fixed").toString());
        }
        return isFixed();
    }

    /**
     * The column as the column-settings page shows it, with the user's current values.
     */
    default Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        Map<String, Object> map = new HashMap<>(16);
        map.put("listFieldKey", getListFieldKey());
        map.put("dataIndex", getListFieldKey() == null ? null : getListFieldKey().replace('.', '_'));
        map.put("caption", getCaption());
        map.put("entityCaption", getEntityCaption());
        map.put("isHeaderField", isHeaderField());
        map.put("textAlign", getTextAlign());
        map.put("visible", getUserVisible());
        map.put("fixed", getUserFixed());
        map.put("class", getClass().getSimpleName());
        return map;
    }

    /**
     * The column with its design values, which "restore defaults" on the settings page returns to.
     */
    default Map<String, Object> getFactoryConfigColumnSetting() {
        Map<String, Object> map = new HashMap<>(8);
        map.put("listFieldKey", getListFieldKey());
        map.put("dataIndex", getListFieldKey() == null ? null : getListFieldKey().replace('.', '_'));
        map.put("visible", getVisible());
        map.put("fixed", isFixed());
        return map;
    }
}
