// Stand-in for the platform's internationalisation service: every user has the default formats of the current language.
package kd.bos.inte.api;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public interface IInteService {
    Map<String, Object> getUserFormat(long userId);

    public static class StandIn implements IInteService {
        @Override
        public Map<String, Object> getUserFormat(long userId) {
            Map<String, Object> number = new HashMap<>();
            number.put("decimalPoint", ".");
            number.put("groupSeparator", ",");
            number.put("groupSize", 3);
            Map<String, Object> time = new HashMap<>();
            time.put("timeFormat", "HH:mm:ss");
            Map<String, Object> format = new HashMap<>();
            format.put("numberFormat", number);
            format.put("currencyFormat", new HashMap<>(number));
            format.put("timeFormat", time);
            format.put("dateFormat", "yyyy-MM-dd");
            format.put("locale", RequestContext.get().getLang());
            return format;
        }
    }
}
