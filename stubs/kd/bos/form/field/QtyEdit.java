// Stand-in for the platform's quantity field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class QtyEdit extends DecimalEdit {
}
