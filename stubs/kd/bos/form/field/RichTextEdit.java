// Stand-in for the platform's rich text field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class RichTextEdit extends FieldEdit {
}
