// Stand-in for the platform's DataGrid control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control.grid;

import kd.bos.form.control.Control;

public class DataGrid extends Control {
}
