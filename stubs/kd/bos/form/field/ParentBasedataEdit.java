// Stand-in for the platform's parent base-data field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class ParentBasedataEdit extends BasedataEdit {
}
