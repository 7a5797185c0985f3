// Stand-in for the platform's RowCellStyle.
package kd.bos.entity;

public class RowCellStyle {
}
