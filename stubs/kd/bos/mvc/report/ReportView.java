// Stand-in for the platform's report form view: a form view that also serves the report's query
// parameters and records export progress on the client proxy.
package kd.bos.mvc.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;

public class ReportView extends FormView implements IReportView {
    public ReportView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }

    @Override
    public boolean isAsynQuery() {
        return false;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return ReportCacheManager.getInstance().getCache().getReportQueryParam(getPageId());
    }

    @Override
    public void setProgress(int progress) {
        getClientViewProxy().addAction("setProgress", progress);
    }
}
