// Stand-in for the platform's report filter: header filter items and the second-pass options per report control.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterInfo implements Serializable {
    private List<FilterItemInfo> tableHeadFilterItems;
    private final Map<String, Col2ndFilterOption> col2ndFilterOptions = new HashMap<>();
    private ReportFilterConfig reportFilterConfig;

    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadFilterItems;
    }

    public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
        this.tableHeadFilterItems = tableHeadFilterItems;
    }

    public Col2ndFilterOption getCol2ndFilterOption(String ctrlKey) {
        return col2ndFilterOptions.get(ctrlKey);
    }

    public void setCol2ndFilterOption(String ctrlKey, Col2ndFilterOption option) {
        col2ndFilterOptions.put(ctrlKey, option);
    }

    public void setReportFilterConfig(ReportFilterConfig reportFilterConfig) {
        this.reportFilterConfig = reportFilterConfig;
    }
}
