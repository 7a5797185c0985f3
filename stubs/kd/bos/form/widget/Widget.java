// Stand-in for the platform's Widget control: a type registered with ControlTypes, nothing more.
package kd.bos.form.widget;

import kd.bos.form.control.Control;

public class Widget extends Control {
}
