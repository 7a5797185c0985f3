// Stand-in for the platform's parameter reader: system, bill and user option parameters kept in memory as the start set them.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.param.constant.UserParaType;

public class ParameterReader {
    private static final Map<String, Map<String, Object>> SYSTEM_PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> BILL_PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObject> USER_OPTIONS = new ConcurrentHashMap<>();

    private static String systemKey(AppParam param) {
        return param.getAppId() + "|" + param.getViewType() + "|" + param.getOrgId();
    }

    private static String userKey(long userId, String formId, String optionFormId, UserParaType type, String key) {
        return userId + "|" + formId + "|" + optionFormId + "|" + type + "|" + key;
    }

    public static void saveSystemParameter(AppParam param, Map<String, Object> values) {
        SYSTEM_PARAMS.put(systemKey(param), new HashMap<>(values));
    }

    public static Map<String, Object> loadSystemParameterFromCache(AppParam param) {
        Map<String, Object> values = SYSTEM_PARAMS.get(systemKey(param));
        return values == null ? new HashMap<>() : new HashMap<>(values);
    }

    public static void saveBillParameter(String entityNumber, Map<String, Object> values) {
        BILL_PARAMS.put(entityNumber, new HashMap<>(values));
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        Map<String, Object> values = BILL_PARAMS.get(entityNumber);
        return values == null ? null : new HashMap<>(values);
    }

    public static void saveUserOptionParameter(long userId, String formId, String optionFormId, UserParaType type,
            String key, DynamicObject option) {
        USER_OPTIONS.put(userKey(userId, formId, optionFormId, type, key), option);
    }

    public static DynamicObject getUserOptionParameter(long userId, String formId, String optionFormId,
            UserParaType type, String key) {
        return USER_OPTIONS.get(userKey(userId, formId, optionFormId, type, key));
    }
}
