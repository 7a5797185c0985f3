// Stand-in for the platform's multi-select base-data field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
