// Stand-in for the platform's filter scheme names by language id.
package kd.bos.entity.filter;

import java.util.HashMap;

public class LocaleFilterScheme extends HashMap<String, FilterSchemeL> {
    public void setItem(String localeId, FilterSchemeL filterSchemeL) {
        put(localeId, filterSchemeL);
    }
}
