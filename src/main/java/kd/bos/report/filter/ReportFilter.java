/*
 * The control type of the filter panel of a report form, registered in CoreControlTypes; a plain
 * container with no behaviour of its own.
 */
package kd.bos.report.filter;

import kd.bos.form.container.Container;

/**
 * Filter panel of a report form.
 */
public class ReportFilter extends Container {
}
