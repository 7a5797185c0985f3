// Stand-in for the platform's item class type field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class ItemClassTypeEdit extends FieldEdit {
}
