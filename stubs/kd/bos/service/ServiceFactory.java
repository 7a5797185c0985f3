// Stand-in for the platform's service locator: each service interface here carries its own
// stand-in implementation as the nested class StandIn, created on first request.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.computeIfAbsent(serviceClass.getName(), ServiceFactory::createStandIn);
    }

    // A service named by its implementation class (the list column services) is that class's stand-in.
    public static Object getService(String serviceName) {
        return "AisEntityService".equals(serviceName)
                ? getService(kd.bos.ais.mservice.AisEntityService.class) : SERVICES.computeIfAbsent(serviceName, ServiceFactory::createNamed);
    }

    private static Object createNamed(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Object createStandIn(String interfaceName) {
        try {
            return Class.forName(interfaceName + "$StandIn").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no stand-in for service " + interfaceName, e);
        }
    }
}
