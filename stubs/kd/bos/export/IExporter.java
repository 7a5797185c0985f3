// Stand-in for the platform's grid exporter interface: writes columns and rows into the workbook it is given.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.report.ReportList;
import kd.bos.report.events.MergeColumnRule;

public interface IExporter<T> {
    void setWb(Workbook wb);

    void setCaption(String caption);

    void setSearchCondition(String searchCondition);

    void setMap(Map<String, Boolean> map);

    void setSheetName(String sheetName);

    void setMergeColumnRules(List<MergeColumnRule> mergeColumnRules);

    void setSize(int size);

    void setLoopTimes(int loopTimes);

    void setReportList(ReportList reportList);

    void export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider);
}
