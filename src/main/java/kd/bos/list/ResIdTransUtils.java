/*
 * Turns the multi-language texts of a control's client metadata into the current language's text;
 * ListCardView uses it for the card view's metadata.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Turns the multi-language texts of a control's client metadata into the current language's text.
 */
final class ResIdTransUtils {

    private ResIdTransUtils() {
    }

    /**
     * A copy of the metadata in which every LocaleString, at any depth of maps and lists, is
     * replaced by its text in the current language.
     */
    static Map<String, Object> replaceResource(Map<String, Object> meta) {
        Map<String, Object> copy = new LinkedHashMap<>(meta.size());
        for (Map.Entry<String, Object> entry : meta.entrySet()) {
            copy.put(entry.getKey(), replace(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object replace(Object value) {
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Map) {
            return replaceResource((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                list.add(replace(item));
            }
            return list;
        }
        return value;
    }
}
