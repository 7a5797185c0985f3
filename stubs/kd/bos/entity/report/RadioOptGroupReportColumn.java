// Stand-in for the platform's radio option group report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class RadioOptGroupReportColumn extends ReportColumn {
}
