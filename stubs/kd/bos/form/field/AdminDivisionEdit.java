// Stand-in for the platform's admin division field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {
}
