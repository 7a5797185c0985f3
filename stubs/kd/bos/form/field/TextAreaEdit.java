// Stand-in for the platform's text area field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TextAreaEdit extends TextEdit {
}
