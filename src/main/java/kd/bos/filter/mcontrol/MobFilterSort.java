package kd.bos.filter.mcontrol;

import kd.bos.form.container.Container;

/**
 * Sort panel of a mobile list: holds its sort columns.
 */
public class MobFilterSort extends Container {
}
