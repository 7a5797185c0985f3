// Stand-in for the platform's name field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class NameEdit extends TextEdit {
}
