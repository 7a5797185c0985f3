// Stand-in for the platform's privacy data centre: the stand-in store keeps plain values, so
// private fields can be searched.
package kd.bos.db.privacy;

public class PrivacyDataCenterManager {
    public static PermissionService getPermissionService() {
        return new PermissionService();
    }

    public static class PermissionService {
        public boolean isSupportSearch() {
            return true;
        }
    }
}
