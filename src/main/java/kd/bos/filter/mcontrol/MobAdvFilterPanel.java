package kd.bos.filter.mcontrol;

import kd.bos.form.container.Container;

/**
 * Advanced filter panel of a mobile list.
 */
public class MobAdvFilterPanel extends Container {
}
