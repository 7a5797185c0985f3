// Stand-in for the platform's referenced bill field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class RefBillEdit extends FieldEdit {
}
