/*
 * The control type of a field a mobile list can be sorted by, registered in CoreControlTypes; a
 * plain control with no behaviour of its own.
 */
package kd.bos.filter.mcontrol;

import kd.bos.form.control.Control;

/**
 * Field a mobile list can be sorted by.
 */
public class MobSortColumn extends Control {
}
