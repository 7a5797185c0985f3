// Stand-in for the platform's app metadata cache: returns the apps the start registered.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    public static void register(AppInfo appInfo) {
        APPS.put(appInfo.getId(), appInfo);
    }

    public static AppInfo getAppInfo(String appId) {
        return appId == null ? null : APPS.get(appId);
    }
}
