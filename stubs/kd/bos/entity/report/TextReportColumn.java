// Stand-in for the platform's text report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class TextReportColumn extends ReportColumn {
}
