// Stand-in for the platform's organization flex field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class OrgFlexEdit extends OrgEdit {
}
