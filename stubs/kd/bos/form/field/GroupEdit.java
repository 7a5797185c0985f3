// Stand-in for the platform's group field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class GroupEdit extends BasedataEdit {
}
