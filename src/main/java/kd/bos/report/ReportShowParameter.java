package kd.bos.report;

import kd.bos.form.FormShowParameter;

/**
 * Parameters of a report form to open.
 */
public class ReportShowParameter extends FormShowParameter {
}
