// Stand-in for the platform's sort helpers.
package kd.bos.utils;

import java.util.ArrayList;
import java.util.List;

public class SortUtil {
    public static List<String> sortListByKeys(List<String> orderKeys, List<String> keys) {
        if (orderKeys == null || orderKeys.isEmpty()) {
            return new ArrayList<>(keys);
        }
        List<String> sorted = new ArrayList<>();
        for (String key : orderKeys) {
            if (keys.contains(key) && !sorted.contains(key)) {
                sorted.add(key);
            }
        }
        return sorted;
    }
}
