// Stand-in for the platform's user config table: settings per user and key, kept in memory.
package kd.bos.userconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.userconfig.UserConfig;

public class UserConfigQuery {
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    public UserConfig getUserConfig(String key, long userId) {
        return new UserConfig(SETTINGS.get(userId + "|" + key));
    }

    public void saveUserConfig(String key, long userId, String setting) {
        if (setting == null) {
            SETTINGS.remove(userId + "|" + key);
        } else {
            SETTINGS.put(userId + "|" + key, setting);
        }
    }
}
