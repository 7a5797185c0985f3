// Stand-in for the platform's picture report column: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class PictureReportColumn extends ReportColumn {
}
