// Stand-in for the platform's internationalisation service: every user has the default formats of the current
// language and the JVM's time zone.
package kd.bos.inte.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IInteService {
    Map<String, Object> getUserFormat(long userId);

    List<EnabledLang> getEnabledLang();

    DynamicObject getUserTimezone(Long userId);

    DynamicObject getSysTimezone();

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

        // Only the current language is enabled.
        @Override
        public List<EnabledLang> getEnabledLang() {
            return Collections.singletonList(new EnabledLang(RequestContext.get().getLang()));
        }

        // No user has a time zone of their own; the system's is the JVM's.
        @Override
        public DynamicObject getUserTimezone(Long userId) {
            return null;
        }

        @Override
        public DynamicObject getSysTimezone() {
            DynamicObject timezone = new DynamicObject(new DynamicObjectType("inte_timezone"));
            timezone.set("number", TimeZone.getDefault().getID());
            return timezone;
        }
    }
}
