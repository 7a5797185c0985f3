// Stand-in for the platform's picture column of a mobile table: a type registered with ControlTypes, nothing more.
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class PictureMobTableColumn extends MobTableColumn {
}
