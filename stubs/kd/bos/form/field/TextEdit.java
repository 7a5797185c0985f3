// Stand-in for the platform's text field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
