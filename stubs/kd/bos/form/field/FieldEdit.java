// Stand-in for the platform's field editor base: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
