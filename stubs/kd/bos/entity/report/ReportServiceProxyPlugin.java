// Stand-in for the platform's report query plugin proxy: instantiates the configured query plugins.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.plugin.Plugin;

public class ReportServiceProxyPlugin {
    private final List<Object> queryPlugIns = new ArrayList<>();

    public ReportServiceProxyPlugin(List<Plugin> plugins, int startIndex) {
        for (int i = startIndex; i < plugins.size(); i++) {
            queryPlugIns.add(TypesContainer.createInstance(plugins.get(i).getClassName()));
        }
    }

    public List<Object> getQueryPlugIns() {
        return queryPlugIns;
    }
}
