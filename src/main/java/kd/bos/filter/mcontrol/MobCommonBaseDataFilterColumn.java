/*
 * The control type of a mobile list's common filter column on a base data field, registered in
 * CoreControlTypes; it adds nothing to MobCommonFilterColumn.
 */
package kd.bos.filter.mcontrol;

/**
 * Common filter column of a mobile list on a base-data field.
 */
public class MobCommonBaseDataFilterColumn extends MobCommonFilterColumn {
}
