package kd.bos.filter.mcontrol;

import kd.bos.filter.CommonFilterColumn;

/**
 * Common filter column of a mobile list.
 */
public class MobCommonFilterColumn extends CommonFilterColumn {
}
