// Stand-in for the platform's time column of a custom data grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control.grid.column;

public class TimeDataGridColumn extends DataGridColumn {
}
