// Stand-in for the platform's report task parameters: what the last query of a report control ran with.
package kd.bos.entity.report;

public class ReportTaskParam {
    private final boolean existQueryPlugin;

    public ReportTaskParam(boolean existQueryPlugin) {
        this.existQueryPlugin = existQueryPlugin;
    }

    public boolean existQueryPlugin() {
        return existQueryPlugin;
    }
}
