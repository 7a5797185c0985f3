// Stand-in for the platform's materiel field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class MaterielEdit extends BasedataEdit {
}
