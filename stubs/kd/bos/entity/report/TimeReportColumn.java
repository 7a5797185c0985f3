// Stand-in for the platform's time report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class TimeReportColumn extends ReportColumn {
}
