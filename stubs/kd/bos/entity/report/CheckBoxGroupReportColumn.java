// Stand-in for the platform's check box group report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class CheckBoxGroupReportColumn extends ReportColumn {
}
