package kd.bos.report.filter;

import kd.bos.form.FormShowParameter;

/**
 * Parameters of a report's filter form to open.
 */
public class ReportFilterShowParameter extends FormShowParameter {
}
