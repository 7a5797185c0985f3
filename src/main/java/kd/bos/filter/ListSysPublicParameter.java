/*
 * Reads the public list parameters (copy suppression, checkbox-only selection, filter layout and
 * the like) from the cached system parameters of the platform app at the parameter root org. A
 * parameter that is not set reads as null.
 */
package kd.bos.filter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;

/**
 * Public list parameters of the system.
 */
public class ListSysPublicParameter {

    private ListSysPublicParameter() {
    }

    /**
     * Returns the value of one parameter, or null when it is not set.
     */
    public static Object option(String name) {
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        param.setViewType("15");
        IParameterHelperService parameterHelperService = ServiceSvcFactory
                .getService(IParameterHelperService.class);
        param.setOrgId(parameterHelperService.getParamRootOrgId());
        Map<String, Object> params = ParameterReader.loadSystemParameterFromCache(param);
        return params == null ? null : params.get(name);
    }

    /**
     * Returns a custom parameter as a map of texts: a map value is copied entry by entry, any
     * other value comes back as {name: value}. Null when the parameter is not set.
     */
    public static Map<String, String> loadCustom(String name) {
        Object value = option(name);
        if (value == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>(4);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
            }
        } else {
            map.put(name, value.toString());
        }
        return map;
    }
}
