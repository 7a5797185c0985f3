// Stand-in for the platform's bill type field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class BillTypeEdit extends BasedataEdit {
}
