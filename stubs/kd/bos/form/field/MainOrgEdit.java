// Stand-in for the platform's main organization field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class MainOrgEdit extends OrgEdit {
}
