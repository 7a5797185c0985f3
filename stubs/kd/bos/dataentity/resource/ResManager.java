// Stand-in for the platform's resource strings: returns the default text passed in.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }

    public static String getKDString(String resId, String project, Object... args) {
        return resId;
    }
}
