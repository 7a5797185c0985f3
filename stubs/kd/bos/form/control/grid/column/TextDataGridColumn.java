// Stand-in for the platform's text column of a custom data grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control.grid.column;

public class TextDataGridColumn extends DataGridColumn {
}
