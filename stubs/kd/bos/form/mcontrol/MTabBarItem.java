// Stand-in for the platform's MTabBarItem control: a type registered with ControlTypes, nothing more.
package kd.bos.form.mcontrol;

import kd.bos.form.control.Control;

public class MTabBarItem extends Control {
}
