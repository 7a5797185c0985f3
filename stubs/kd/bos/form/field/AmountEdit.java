// Stand-in for the platform's amount field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
}
