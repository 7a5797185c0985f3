// Stand-in for the platform's signature field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class SignatureEdit extends FieldEdit {
}
