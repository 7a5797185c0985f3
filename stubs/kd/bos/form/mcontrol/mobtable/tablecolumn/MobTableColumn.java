// Stand-in for the platform's column of a mobile table: a type registered with ControlTypes, nothing more.
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import kd.bos.form.control.Control;

public class MobTableColumn extends Control {
}
