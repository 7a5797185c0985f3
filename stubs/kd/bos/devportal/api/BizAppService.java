// Stand-in for the platform's business app service: the app of a form number, as the start registered.
package kd.bos.devportal.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface BizAppService {
    String getAppIdByFormNum(String formNumber);

    public static class StandIn implements BizAppService {
        private static final Map<String, String> APPS = new ConcurrentHashMap<>();

        public static void register(String formNumber, String appId) {
            APPS.put(formNumber, appId);
        }

        @Override
        public String getAppIdByFormNum(String formNumber) {
            return formNumber == null ? null : APPS.get(formNumber);
        }
    }
}
