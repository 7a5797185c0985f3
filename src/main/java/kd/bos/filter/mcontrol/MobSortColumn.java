package kd.bos.filter.mcontrol;

import kd.bos.form.control.Control;

/**
 * Field a mobile list can be sorted by.
 */
public class MobSortColumn extends Control {
}
