// Stand-in for the platform's time range field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TimeRangeEdit extends FieldEdit {
}
