// Stand-in for the platform's ORM helpers: the entity type of a bean class, built once per class.
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {
    private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

    public static DataEntityType getDataEntityType(Class<?> beanType) {
        return TYPES.computeIfAbsent(beanType, DataEntityType::new);
    }
}
