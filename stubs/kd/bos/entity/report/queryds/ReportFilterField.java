// Stand-in for the platform's field of a report filter: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report.queryds;

public class ReportFilterField {
}
