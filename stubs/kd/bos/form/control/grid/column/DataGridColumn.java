// Stand-in for the platform's column of a custom data grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control.grid.column;

import kd.bos.form.control.Control;

public class DataGridColumn extends Control {
}
