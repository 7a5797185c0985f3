// Stand-in for the platform's period field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class PeriodEdit extends FieldEdit {
}
