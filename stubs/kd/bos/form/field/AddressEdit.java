// Stand-in for the platform's address field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class AddressEdit extends FieldEdit {
}
