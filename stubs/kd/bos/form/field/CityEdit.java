// Stand-in for the platform's city field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class CityEdit extends BasedataEdit {
}
