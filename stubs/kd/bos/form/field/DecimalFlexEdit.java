// Stand-in for the platform's decimal flex field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class DecimalFlexEdit extends DecimalEdit {
}
