// Stand-in for the platform's date column of a mobile table: a type registered with ControlTypes, nothing more.
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class DateMobTableColumn extends MobTableColumn {
}
