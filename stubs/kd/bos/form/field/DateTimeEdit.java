// Stand-in for the platform's date-time field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {
}
