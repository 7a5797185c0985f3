// Stand-in for the platform's color picker field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class ColorPickerEdit extends FieldEdit {
}
