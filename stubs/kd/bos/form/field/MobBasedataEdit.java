// Stand-in for the platform's mobile base-data field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class MobBasedataEdit extends BasedataEdit {
}
