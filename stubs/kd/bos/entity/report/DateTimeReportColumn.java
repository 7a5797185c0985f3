// Stand-in for the platform's date time report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class DateTimeReportColumn extends ReportColumn {
}
