package kd.bos.filter.mcontrol;

/**
 * Common filter column of a mobile list on a date field.
 */
public class MobCommonDateFilterColumn extends MobCommonFilterColumn {
}
