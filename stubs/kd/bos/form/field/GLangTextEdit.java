// Stand-in for the platform's multilingual text field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class GLangTextEdit extends TextEdit {
}
