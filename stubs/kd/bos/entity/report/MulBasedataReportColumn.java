// Stand-in for the platform's multi-select base-data report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class MulBasedataReportColumn extends ReportColumn {
}
