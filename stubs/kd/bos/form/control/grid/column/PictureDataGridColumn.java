// Stand-in for the platform's picture column of a custom data grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control.grid.column;

public class PictureDataGridColumn extends DataGridColumn {
}
