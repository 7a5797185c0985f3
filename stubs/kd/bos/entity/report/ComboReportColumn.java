// Stand-in for the platform's combo report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class ComboReportColumn extends ReportColumn {
}
