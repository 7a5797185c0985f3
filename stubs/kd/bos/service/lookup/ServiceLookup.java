// Stand-in for the platform's lookup of an app's services: every app runs in this process.
package kd.bos.service.lookup;

import kd.bos.service.ServiceFactory;

public class ServiceLookup {
    public static Object lookup(Class<?> serviceClass, String appId) {
        return ServiceFactory.getService(serviceClass);
    }

    public static String getServiceAppId(String appId) {
        return appId;
    }
}
