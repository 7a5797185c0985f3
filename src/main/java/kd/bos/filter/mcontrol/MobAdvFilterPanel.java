/*
 * The control type of the advanced filter panel of a mobile list, registered in CoreControlTypes; a
 * plain container with no behaviour of its own.
 */
package kd.bos.filter.mcontrol;

import kd.bos.form.container.Container;

/**
 * Advanced filter panel of a mobile list.
 */
public class MobAdvFilterPanel extends Container {
}
