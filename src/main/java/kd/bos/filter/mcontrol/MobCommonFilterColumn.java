/*
 * The control type of a common filter column of a mobile list, registered in CoreControlTypes; it
 * adds nothing to CommonFilterColumn.
 */
package kd.bos.filter.mcontrol;

import kd.bos.filter.CommonFilterColumn;

/**
 * Common filter column of a mobile list.
 */
public class MobCommonFilterColumn extends CommonFilterColumn {
}
