// Stand-in for the platform's configuration of a report filter field: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report.queryds;

public class ReportFilterFieldConfig {
}
