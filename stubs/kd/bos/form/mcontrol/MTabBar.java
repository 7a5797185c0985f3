// Stand-in for the platform's mobile tab bar: a type registered with ControlTypes, nothing more.
package kd.bos.form.mcontrol;

import kd.bos.form.container.Container;

public class MTabBar extends Container {
}
