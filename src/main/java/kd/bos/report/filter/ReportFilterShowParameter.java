/*
 * The registered show parameter type of a report's filter form; it adds nothing to
 * FormShowParameter.
 */
package kd.bos.report.filter;

import kd.bos.form.FormShowParameter;

/**
 * Parameters of a report's filter form to open.
 */
public class ReportFilterShowParameter extends FormShowParameter {
}
