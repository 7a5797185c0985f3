// Stand-in for the platform's privacy centre: masks the fields the start marks private and lets
// through only the users the start grants decrypt permission.
package kd.bos.dataentity.privacy;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class PrivacyCenterUtils {
    private static final Map<String, String> STRATEGIES = new ConcurrentHashMap<>();
    private static final Set<String> ENCRYPTED = ConcurrentHashMap.newKeySet();
    private static final Set<Long> DECRYPT_USERS = ConcurrentHashMap.newKeySet();
    private static volatile boolean eyeSwitch;

    // key is "field" or "entity.field"; strategy e.g. CLICKVIEW (may reveal) or DESENSITIZE.
    public static void markPrivate(String key, String strategy) {
        STRATEGIES.put(key.toLowerCase(), strategy);
    }

    public static void markEncrypted(String key) {
        ENCRYPTED.add(key.toLowerCase());
    }

    public static void grantDecrypt(long userId) {
        DECRYPT_USERS.add(userId);
    }

    public static void setEyeSwitch(boolean on) {
        eyeSwitch = on;
    }

    public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String operateType) {
        return getDesensitizeStrategy(prop, operateType, null) != null;
    }

    public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String operateType, DynamicObject row) {
        return getDesensitizeStrategy(prop, operateType, row) != null;
    }

    public static String getDesensitizeStrategy(IDataEntityProperty prop, String operateType, DynamicObject row) {
        if (prop == null) {
            return null;
        }
        if (prop.getParent() != null) {
            String strategy = STRATEGIES.get((prop.getParent().getName() + "." + prop.getName()).toLowerCase());
            if (strategy != null) {
                return strategy;
            }
        }
        return STRATEGIES.get(prop.getName().toLowerCase());
    }

    public static boolean isEncryptField(IDataEntityProperty prop) {
        if (prop == null) {
            return false;
        }
        return ENCRYPTED.contains(prop.getName().toLowerCase())
                || prop.getParent() != null && ENCRYPTED.contains((prop.getParent().getName() + "." + prop.getName()).toLowerCase());
    }

    // Keeps the first and last quarter of the text and masks the rest with '*'.
    public static Object getDesensitizeValue(IDataEntityProperty prop, String lang, String operateType, DynamicObject row, Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        int keep = text.length() / 4;
        StringBuilder sb = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < text.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - keep)).toString();
    }

    public static void checkDecryptPermission(IDataEntityProperty prop, String operateType, String terminal, DynamicObject row) {
        if (!DECRYPT_USERS.contains(RequestContext.get().getCurrUserId())) {
            throw new KDException(new ErrorCode(PrivacyDataConstant.ERRORCODE.getCode(),
                    "No permission to view the plain text of " + prop.getName()));
        }
    }

    public static Service getService() {
        return new Service();
    }

    public static class Service {
        public IPrivacyGlobalControl getGlobalControl() {
            return () -> eyeSwitch;
        }
    }
}
