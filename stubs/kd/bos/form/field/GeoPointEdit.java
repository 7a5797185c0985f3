// Stand-in for the platform's geo point field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class GeoPointEdit extends FieldEdit {
}
