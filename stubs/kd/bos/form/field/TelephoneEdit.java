// Stand-in for the platform's telephone field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TelephoneEdit extends TextEdit {
}
