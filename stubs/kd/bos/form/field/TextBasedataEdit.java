// Stand-in for the platform's text base-data field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class TextBasedataEdit extends TextEdit {
}
