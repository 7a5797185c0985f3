// Stand-in for the platform's flex field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class FlexEdit extends FieldEdit {
}
