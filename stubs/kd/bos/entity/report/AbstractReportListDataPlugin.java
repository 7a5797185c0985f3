// Stand-in for the platform's report query plugin base; the report injects the page's query parameters into queryParam.
package kd.bos.entity.report;

public abstract class AbstractReportListDataPlugin implements IReportListDataPlugin {
    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
