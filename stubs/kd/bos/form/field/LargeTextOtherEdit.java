// Stand-in for the platform's large text other field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class LargeTextOtherEdit extends TextEdit {
}
