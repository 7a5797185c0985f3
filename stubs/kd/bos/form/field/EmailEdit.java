// Stand-in for the platform's email field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class EmailEdit extends TextEdit {
}
