// Stand-in for the platform's combo field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
