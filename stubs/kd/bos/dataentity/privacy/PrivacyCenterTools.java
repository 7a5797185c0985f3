// Stand-in for the platform's privacy audit log: plain-text reveals are kept in memory.
package kd.bos.dataentity.privacy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.privacy.PlaineyeLogInfo;

public class PrivacyCenterTools {
    private static final List<PlaineyeLogInfo> PLAINTEXT_LOGS = new CopyOnWriteArrayList<>();

    public static void writePlaintextLog(PlaineyeLogInfo info) {
        PLAINTEXT_LOGS.add(info);
    }

    public static List<PlaineyeLogInfo> getPlaintextLogs() {
        return PLAINTEXT_LOGS;
    }
}
