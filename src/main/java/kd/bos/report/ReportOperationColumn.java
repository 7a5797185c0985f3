/*
 * The control type of a report column of operation links, registered in CoreControlTypes; it adds
 * nothing to ReportColumn.
 */
package kd.bos.report;

import kd.bos.entity.report.ReportColumn;

/**
 * Report column of operation links.
 */
public class ReportOperationColumn extends ReportColumn {
}
