// Stand-in for the platform's map with case-insensitive string keys.
package kd.bos.collect;

import java.util.TreeMap;

public class BosCaseInsensitiveMap<V> extends TreeMap<String, V> {
    public BosCaseInsensitiveMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
