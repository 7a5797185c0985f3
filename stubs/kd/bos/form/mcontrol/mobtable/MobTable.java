// Stand-in for the platform's MobTable control: a type registered with ControlTypes, nothing more.
package kd.bos.form.mcontrol.mobtable;

import kd.bos.form.control.Control;

public class MobTable extends Control {
}
