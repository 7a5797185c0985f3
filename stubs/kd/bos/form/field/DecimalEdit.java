// Stand-in for the platform's decimal field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
