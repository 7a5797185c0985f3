// Stand-in for the platform's user config record: one stored setting of a user.
package kd.bos.entity.userconfig;

public class UserConfig {
    private final String setting;

    public UserConfig(String setting) {
        this.setting = setting;
    }

    public String getSetting() {
        return setting;
    }
}
