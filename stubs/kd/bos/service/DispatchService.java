// Stand-in for the platform's remote service dispatcher: calls a method of a service that the named
// factory class hands out by name, in this process.
package kd.bos.service;

import java.lang.reflect.Method;

import kd.bos.exception.KDException;

public interface DispatchService {
    Object invoke(String factoryClassName, String serviceName, String methodName, Object... args);

    public static class StandIn implements DispatchService {
        @Override
        public Object invoke(String factoryClassName, String serviceName, String methodName, Object... args) {
            try {
                Object service = Class.forName(factoryClassName).getMethod("getService", String.class).invoke(null,
                        serviceName);
                if (service == null) {
                    throw new KDException("No service " + serviceName + " in " + factoryClassName);
                }
                for (Method method : service.getClass().getMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                        return method.invoke(service, args);
                    }
                }
                throw new KDException("No method " + methodName + " on service " + serviceName);
            } catch (ReflectiveOperationException e) {
                throw new KDException(e.getMessage());
            }
        }
    }
}
