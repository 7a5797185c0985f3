// Stand-in for the platform's report query parameters: filter, sort, custom values and messages of one query.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam implements Serializable {
    private final FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private String message;
    private boolean treeReportList;
    private String sortInfo;
    private String sortSource;
    private final ReportBatchQueryInfo byBatchInfo = new ReportBatchQueryInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public String getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }

    public void setSortSource(String sortSource) {
        this.sortSource = sortSource;
    }

    public ReportBatchQueryInfo byBatchInfo() {
        return byBatchInfo;
    }
}
