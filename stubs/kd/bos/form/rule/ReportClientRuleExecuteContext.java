// Stand-in for the platform's report client-rule context: a client-rule context made for a report.
package kd.bos.form.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.IReportListModel;

public class ReportClientRuleExecuteContext extends ClientRuleExecuteContext {
    public ReportClientRuleExecuteContext(IReportListModel reportModel, IDataModel model, String preCondition,
            List<Map<String, Object>> clientRules) {
        super(model, preCondition, clientRules);
    }
}
