// Stand-in for the platform's user avatar field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class UserAvatarEdit extends FieldEdit {
}
