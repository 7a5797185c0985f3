// Stand-in for the platform's operation log service: the stand-in keeps each entry in memory, in order.
package kd.bos.log.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ILogService {
    void addLog(OpLogAppInfo logInfo);

    public static class StandIn implements ILogService {
        private final List<OpLogAppInfo> logs = new CopyOnWriteArrayList<>();

        @Override
        public void addLog(OpLogAppInfo logInfo) {
            logs.add(logInfo);
        }

        public List<OpLogAppInfo> getLogs() {
            return logs;
        }
    }
}
