// Stand-in for the platform's privacy audit log: plain-text reveals are kept in memory.
package kd.bos.dataentity.privacy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.privacy.PlaineyeLogInfo;
import kd.bos.lang.Lang;

public class PrivacyCenterTools {
    private static final List<PlaineyeLogInfo> PLAINTEXT_LOGS = new CopyOnWriteArrayList<>();

    public static void writePlaintextLog(PlaineyeLogInfo info) {
        PLAINTEXT_LOGS.add(info);
    }

    public static IDataEntityProperty isDesensitized(FilterField filterField, String operateType) {
        for (IDataEntityProperty prop : new IDataEntityProperty[]{filterField.getFieldProp(), filterField.getLatestParent()}) {
            if (prop != null && PrivacyCenterUtils.isDesensitizeField(prop, Lang.get().toString(), operateType)) {
                return prop;
            }
        }
        return null;
    }

    public static List<PlaineyeLogInfo> getPlaintextLogs() {
        return PLAINTEXT_LOGS;
    }
}
