// Stand-in for the platform's radio group field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class RadioGroupEdit extends FieldEdit {
}
