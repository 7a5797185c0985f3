// Stand-in for the platform's unit field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class UnitEdit extends BasedataEdit {
}
