// Stand-in for the platform's price field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class PriceEdit extends DecimalEdit {
}
