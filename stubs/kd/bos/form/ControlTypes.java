// Stand-in for the platform's control type registry: registered control classes and a JSON round trip
// of controls driven by the metadata annotations on their getters.
package kd.bos.form;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ControlTypes {
    public static final String TYPE_TAG = "_Type_";

    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    public static void register(Class<?> type) {
        TYPES.put(type.getSimpleName(), type);
    }

    public static String toJsonString(Object control) {
        return JSON.toJSONString(write(control));
    }

    public static Object fromJsonString(String json) {
        return read(JSON.parseObject(json), null);
    }

    private static Map<String, Object> write(Object obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE_TAG, obj.getClass().getSimpleName());
        List<Property> properties = properties(obj.getClass());
        if (properties.isEmpty()) {
            // A plain bean without metadata annotations goes by its bean properties.
            map.putAll((JSONObject) JSON.toJSON(obj));
            return map;
        }
        for (Property property : properties) {
            Object value = invoke(property.getter, obj);
            if (value == null) {
                continue;
            }
            if (property.annotation instanceof CollectionPropertyAttribute) {
                List<Object> items = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    items.add(isPlainValue(item) ? item : write(item));
                }
                value = items;
            } else if (property.annotation instanceof ComplexPropertyAttribute) {
                value = write(value);
            } else if (property.defaultValue != null && property.defaultValue.equals(String.valueOf(value))) {
                continue;
            }
            map.put(property.name, value);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object read(Map<String, Object> map, Class<?> declaredType) {
        String tag = (String) map.get(TYPE_TAG);
        Class<?> type = tag == null ? declaredType : TYPES.getOrDefault(tag, declaredType);
        if (type == null) {
            throw new IllegalArgumentException("Control type not registered: " + tag);
        }
        List<Property> properties = properties(type);
        if (properties.isEmpty()) {
            JSONObject bean = new JSONObject(map);
            bean.remove(TYPE_TAG);
            return bean.toJavaObject(type);
        }
        Object obj = newInstance(type);
        for (Property property : properties) {
            Object value = map.get(property.name);
            if (property.annotation instanceof CollectionPropertyAttribute) {
                if (value == null) {
                    continue;
                }
                Collection<Object> target = (Collection<Object>) invoke(property.getter, obj);
                if (target == null && property.setter != null) {
                    target = new ArrayList<>();
                    invoke(property.setter, obj, target);
                }
                Class<?> itemType = ((CollectionPropertyAttribute) property.annotation).collectionItemPropertyType();
                for (Object item : (Collection<?>) value) {
                    target.add(item instanceof Map && !Map.class.isAssignableFrom(itemType)
                            ? read((Map<String, Object>) item, itemType) : cast(item, itemType));
                }
            } else if (property.setter == null) {
                continue;
            } else if (value == null) {
                if (property.defaultValue != null) {
                    invoke(property.setter, obj, cast(property.defaultValue, property.setter.getParameterTypes()[0]));
                }
            } else if (property.annotation instanceof ComplexPropertyAttribute) {
                invoke(property.setter, obj, read((Map<String, Object>) value, property.setter.getParameterTypes()[0]));
            } else {
                invoke(property.setter, obj, cast(value, property.setter.getParameterTypes()[0]));
            }
        }
        return obj;
    }

    private static boolean isPlainValue(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum
                || value instanceof Map;
    }

    private static Object cast(Object value, Class<?> type) {
        if (LocaleString.class.isAssignableFrom(type) && value instanceof Map) {
            LocaleString text = new LocaleString();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                text.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
            return text;
        }
        if (LocaleString.class.isAssignableFrom(type) && value instanceof String) {
            return new LocaleString((String) value);
        }
        return type == Object.class ? value : TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    // The annotated getters of a class (an annotation on an overridden getter counts too), by JSON
    // name, each with its default value and the setter of the same bean property.
    private static List<Property> properties(Class<?> type) {
        List<Property> properties = new ArrayList<>();
        for (Method getter : type.getMethods()) {
            String name = getter.getName();
            String bean = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            if (bean == null || bean.isEmpty() || getter.getParameterCount() != 0 || getter.isBridge()) {
                continue;
            }
            Annotation annotation = null;
            String defaultValue = null;
            for (Class<?> c = type; c != null && annotation == null; c = c.getSuperclass()) {
                Method declared = declaredMethod(c, name);
                if (declared == null) {
                    continue;
                }
                annotation = declared.getAnnotation(SimplePropertyAttribute.class);
                if (annotation == null) {
                    annotation = declared.getAnnotation(ComplexPropertyAttribute.class);
                }
                if (annotation == null) {
                    annotation = declared.getAnnotation(CollectionPropertyAttribute.class);
                }
                DefaultValueAttribute defaultAttribute = declared.getAnnotation(DefaultValueAttribute.class);
                if (annotation != null && defaultAttribute != null) {
                    defaultValue = defaultAttribute.value();
                }
            }
            if (annotation != null) {
                properties.add(new Property(jsonName(annotation, bean), getter, setter(type, bean, getter.getReturnType()),
                        annotation, defaultValue));
            }
        }
        properties.sort(Comparator.comparing(property -> property.name));
        return properties;
    }

    private static String jsonName(Annotation annotation, String bean) {
        String name = annotation instanceof SimplePropertyAttribute ? ((SimplePropertyAttribute) annotation).name()
                : annotation instanceof ComplexPropertyAttribute ? ((ComplexPropertyAttribute) annotation).name()
                : ((CollectionPropertyAttribute) annotation).name();
        return name.isEmpty() ? bean : name;
    }

    private static Method declaredMethod(Class<?> type, String name) {
        try {
            return type.getDeclaredMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Method setter(Class<?> type, String bean, Class<?> valueType) {
        Method found = null;
        for (Method method : type.getMethods()) {
            if (method.getName().equals("set" + bean) && method.getParameterCount() == 1) {
                if (method.getParameterTypes()[0] == valueType) {
                    return method;
                }
                found = method;
            }
        }
        return found;
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }

    private static class Property {
        private final String name;
        private final Method getter;
        private final Method setter;
        private final Annotation annotation;
        private final String defaultValue;

        Property(String name, Method getter, Method setter, Annotation annotation, String defaultValue) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            this.annotation = annotation;
            this.defaultValue = defaultValue;
        }
    }
}
