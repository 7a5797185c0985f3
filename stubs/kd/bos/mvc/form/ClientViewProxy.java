// Stand-in for the platform's client proxy: records every action given to it, in order, so the
// host can send (here: print) them after the request; a map argument is kept as it was at the call.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Map<String, Object>> actions = new ArrayList<>();

    private void record(String kind, String key, String method, List<Object> args) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("kind", kind);
        action.put("key", key);
        action.put("method", method);
        List<Object> copies = new ArrayList<>(args.size());
        for (Object arg : args) {
            copies.add(arg instanceof Map ? new LinkedHashMap<>((Map<?, ?>) arg) : arg);
        }
        action.put("args", copies);
        actions.add(action);
    }

    @Override
    public void addAction(String actionName, Object param) {
        record("addAction", null, actionName, Arrays.asList(param));
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        record("invokeControlMethod", key, methodName, Arrays.asList(args));
    }

    @Override
    public void preInvokeControlMethod(String key, String methodName, Object... args) {
        record("preInvokeControlMethod", key, methodName, Arrays.asList(args));
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        record("setEntryProperty", key, property, Arrays.asList(value));
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    public List<Map<String, Object>> takeActions() {
        List<Map<String, Object>> taken = new ArrayList<>(actions);
        actions.clear();
        return taken;
    }
}
