/*
 * The control type of the sort panel of a mobile list, registered in CoreControlTypes; a plain
 * container with no behaviour of its own.
 */
package kd.bos.filter.mcontrol;

import kd.bos.form.container.Container;

/**
 * Sort panel of a mobile list: holds its sort columns.
 */
public class MobFilterSort extends Container {
}
