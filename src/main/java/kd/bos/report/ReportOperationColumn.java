package kd.bos.report;

import kd.bos.entity.report.ReportColumn;

/**
 * Report column of operation links.
 */
public class ReportOperationColumn extends ReportColumn {
}
