// Stand-in for the platform's checkbox group field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class CheckboxGroupEdit extends FieldEdit {
}
