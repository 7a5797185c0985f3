// Stand-in for the platform's base-data flex field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class BasedataFlexEdit extends BasedataEdit {
}
