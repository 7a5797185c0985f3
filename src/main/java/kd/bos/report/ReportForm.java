/*
 * The control type of the root container of a report form, registered in CoreControlTypes; it adds
 * nothing to FormRoot.
 */
package kd.bos.report;

import kd.bos.form.container.FormRoot;

/**
 * Root container of a report form.
 */
public class ReportForm extends FormRoot {
}
