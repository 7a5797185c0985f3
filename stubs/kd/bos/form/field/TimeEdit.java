// Stand-in for the platform's time field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TimeEdit extends FieldEdit {
}
