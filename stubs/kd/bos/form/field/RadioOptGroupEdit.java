// Stand-in for the platform's radio option group field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class RadioOptGroupEdit extends FieldEdit {
}
