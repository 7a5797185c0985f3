/*
 * The control type of a mobile list's common filter column on a date field, registered in
 * CoreControlTypes; it adds nothing to MobCommonFilterColumn.
 */
package kd.bos.filter.mcontrol;

/**
 * Common filter column of a mobile list on a date field.
 */
public class MobCommonDateFilterColumn extends MobCommonFilterColumn {
}
