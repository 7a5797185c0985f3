/*
 * Builds the header filter description of one report column once the view, column, field key and
 * field type are set; ReportColumnProcessorFactory picks the processor for a column.
 */
package kd.bos.report.processor;

import java.util.Map;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;

/**
 * Builds the header filter description of one report column; the view, column, field key and
 * field type are set before createFilterInfo is called.
 */
public interface IReportColumnProcessor {

    void setView(IFormView view);

    IFormView getView();

    void setReportColumn(ReportColumn column);

    void setFieldKey(String fieldKey);

    String getFieldKey();

    void setFieldType(String fieldType);

    String getFieldType();

    void setFilterField(FilterField filterField);

    /**
     * Returns either "filter" set to false or a "filterItems" list of compare-type maps.
     */
    Map<String, Object> createFilterInfo();
}
