// Stand-in for the platform's multi-select combo report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class MulComboReportColumn extends ReportColumn {
}
