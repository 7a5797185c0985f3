// Stand-in for the platform's default field of a report filter: a type registered with ControlTypes, nothing more.
package kd.bos.entity.report;

public class ReportFilterDefaultField {
}
