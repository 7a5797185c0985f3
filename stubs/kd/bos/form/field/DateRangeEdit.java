// Stand-in for the platform's date range field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
}
