package kd.bos.report.filter;

import kd.bos.form.container.Container;

/**
 * Filter panel of a report form.
 */
public class ReportFilter extends Container {
}
