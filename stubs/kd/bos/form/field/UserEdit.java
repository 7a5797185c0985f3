// Stand-in for the platform's user field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
}
