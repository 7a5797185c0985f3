// Stand-in for the platform's script host: without script hosting an object is its own host object.
package kd.sdk.kingscript.host;

public class HostObjectUtil {
    public static Object getHostObject(Object obj) {
        return obj;
    }
}
