/*
 * The registered show parameter type of a report form; it adds nothing to FormShowParameter.
 */
package kd.bos.report;

import kd.bos.form.FormShowParameter;

/**
 * Parameters of a report form to open.
 */
public class ReportShowParameter extends FormShowParameter {
}
