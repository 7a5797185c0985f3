// Stand-in for the platform's organization field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
