// Stand-in for the platform's bill status field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class BillStatusEdit extends ComboEdit {
}
