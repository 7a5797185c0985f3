package kd.bos.filter.mcontrol;

/**
 * Common filter column of a mobile list on a base-data field.
 */
public class MobCommonBaseDataFilterColumn extends MobCommonFilterColumn {
}
