// Stand-in for the platform's exchange rate field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class ExchangeRateEdit extends DecimalEdit {
}
