// Stand-in for the platform's base-data field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
}
