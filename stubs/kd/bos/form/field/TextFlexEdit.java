// Stand-in for the platform's text flex field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TextFlexEdit extends TextEdit {
}
