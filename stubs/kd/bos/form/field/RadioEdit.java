// Stand-in for the platform's radio field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class RadioEdit extends FieldEdit {
}
