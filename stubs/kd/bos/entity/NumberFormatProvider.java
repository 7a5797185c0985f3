// Stand-in for the platform's NumberFormatProvider: the decimal display settings per list field key.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class NumberFormatProvider {
    private final Map<String, Map<String, Object>> decimalFieldMap = new HashMap<>();

    public Map<String, Map<String, Object>> getDecimalFieldMap() {
        return decimalFieldMap;
    }
}
