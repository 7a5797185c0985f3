package kd.bos.report;

import kd.bos.form.container.FormRoot;

/**
 * Root container of a report form.
 */
public class ReportForm extends FormRoot {
}
