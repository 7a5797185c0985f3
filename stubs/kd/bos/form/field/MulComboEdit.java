// Stand-in for the platform's multi-select combo field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
