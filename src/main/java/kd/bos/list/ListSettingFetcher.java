/*
 * Loads a user's saved list column settings for a form and filter scheme as a list of maps parsed
 * from JSON. The main method first returns a matching in-memory cache, then reads the scheme
 * owner's setting stored under form id plus scheme id, and falls back to the current user's
 * setting stored under the form id alone. Settings are read through UserConfigQuery; a missing
 * config reads as an empty string, which yields an empty list.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.list.query.SchemeQuery;
import kd.bos.userconfig.UserConfigQuery;

/**
 * 核心业务查询列表字段自定义工具
 */
public final class ListSettingFetcher {

    private ListSettingFetcher() {

    }

    /**
     * Overload without a cache, so the stored settings are always read.
     */
    @Deprecated
    public static List<Map<String, Object>> getListFieldsControlColumns(String billFormId, String schemeId,
        boolean isLookUp) {

        return getListFieldsControlColumns(billFormId, schemeId, isLookUp, null);
    }

    /**
     * 加载用户列表设置方案
     *
     * @param billFormId 表单标识
     * @param schemeId 方案Id
     * @param isLookUp 是否数据选择
     * @param userListColumnSettingCache 用户方案
     * @return 设置方案
     */
    public static List<Map<String, Object>> getListFieldsControlColumns(String billFormId, String schemeId,
        boolean isLookUp, UserListColumnSettingCache userListColumnSettingCache) {

        // The cache is used only when it has the same scheme id and holds a non-empty setting; an
        // empty cached list still triggers a load.
        if (userListColumnSettingCache != null) {
            if (schemeId != null && schemeId.equals(userListColumnSettingCache.getSchemeId())
                && userListColumnSettingCache.getUserListColumnsSetting() != null
                && !userListColumnSettingCache.getUserListColumnsSetting().isEmpty()) {
                return userListColumnSettingCache.getUserListColumnsSetting();
            }
        }

        // 加载用户列表设置方案（优先级：个人方案>自定义方案），如果不是默认方案则获取用户设置信息
        SchemeQuery schemeQuery = new SchemeQuery();
        List<Map<String, Object>> listFieldsControlColumns;
        if (StringUtils.isNotBlank(schemeId)) {
            // The setting is read for the scheme's owning user, not the current user, under the
            // list column setting key, e.g. form bill1 and scheme 100 give bill1.100 when not a lookup.
            FilterScheme scheme = schemeQuery.getScheme(schemeId);
            if (scheme != null) {
                // 个人方案
                String setting = getSetting(scheme.getUserId(), getListColumnSettingKey(schemeId, billFormId, isLookUp));
                if (StringUtils.isNotBlank(setting)) {
                    listFieldsControlColumns = SerializationUtils.fromJsonStringToList(setting, Map.class);
                } else {
                    // 自定义方案
                    listFieldsControlColumns = getGlobalSchemeSetting(billFormId, isLookUp);
                }
            } else {
                // An unknown scheme id falls back to the current user's form-level setting.
                listFieldsControlColumns = getGlobalSchemeSetting(billFormId, isLookUp);
            }
        } else {
            // 默认方案 schemeId可能为空
            listFieldsControlColumns = getGlobalSchemeSetting(billFormId, isLookUp);
        }

        return listFieldsControlColumns;
    }

    /**
     * 获取列表字段控制key
     *
     * @param schemeId
     * @param billFormId
     * @param isLookUp
     * @return
     */
    private static String getListColumnSettingKey(String schemeId, String billFormId, boolean isLookUp) {
        // The scheme id is appended only when it is not blank and the list is not a lookup; the
        // blank id passed by getGlobalSchemeSetting leaves the form id alone.
        String listFieldsControlKey = billFormId;
        if (StringUtils.isNotBlank(schemeId) && !isLookUp) {
            listFieldsControlKey = listFieldsControlKey + "." + schemeId;
        }
        return listFieldsControlKey;
    }

    /**
     * 获取全局方案列表设置
     *
     * @param billFormId 表单标识
     * @param isLookUp 是否数据选择
     * @return 设置方案信息
     */
    private static List<Map<String, Object>> getGlobalSchemeSetting(String billFormId, boolean isLookUp) {
        // Reads the current user's form-level setting; a blank setting gives a new empty list,
        // never null.
        List<Map<String, Object>> listFieldsControlColumns;
        // 自定义方案
        String setting =
            getSetting(
                RequestContext.get().getCurrUserId(),
                getListColumnSettingKey("", billFormId, isLookUp));
        if (StringUtils.isNotBlank(setting)) {
            listFieldsControlColumns = SerializationUtils.fromJsonStringToList(setting, Map.class);
        } else {
            listFieldsControlColumns = new ArrayList<>(0);
        }
        return listFieldsControlColumns;
    }

    /**
     * A missing config returns an empty string, so callers need only a blank check.
     */
    private static String getSetting(long userID, String key) {
        UserConfig userConfig = getUserConfigByCache(userID, key);
        if (userConfig != null) {
            return userConfig.getSetting();
        }
        return "";
    }

    /**
     * 读取用户配置
     *
     * @param userID
     * @param key
     * @return
     */
    private static UserConfig getUserConfigByCache(long userID, String key) {
        UserConfigQuery userConfigQuery = new UserConfigQuery();
        return userConfigQuery.getUserConfig(key, userID);
    }

}
