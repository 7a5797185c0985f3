// Stand-in for the platform's plugin proxy: the page's plugins, and whether one overrides a callback.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class FormViewPluginProxy {
    private static final Set<String> DEFAULT_BASES = new HashSet<>(Arrays.asList(
            "kd.bos.form.plugin.AbstractFormPlugin",
            "kd.bos.report.plugin.AbstractReportFormPlugin",
            "kd.bos.list.plugin.AbstractListPlugin"));

    protected List<IFormPlugin> plugIns = new ArrayList<>();

    public void registerPlugin(IFormPlugin plugin) {
        plugIns.add(plugin);
    }

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }

    protected void invokeMethod(Consumer<IFormPlugin> consumer, String methodName, Class<?>... parameterTypes) {
        for (IFormPlugin plugin : plugIns) {
            if (isNotOverride(plugin.getClass(), methodName, parameterTypes)) {
                consumer.accept(plugin);
            }
        }
    }

    protected boolean isNotOverride(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        for (Class<?> c = cls; c != null && c != Object.class && !DEFAULT_BASES.contains(c.getName()); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod(methodName, parameterTypes);
                return true;
            } catch (NoSuchMethodException e) {
                // not declared here: look in the superclass
            }
        }
        return false;
    }
}
