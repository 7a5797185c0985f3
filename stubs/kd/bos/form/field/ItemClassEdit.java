// Stand-in for the platform's item class field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
}
