// Stand-in for the platform's GuideItem control: a type registered with ControlTypes, nothing more.
package kd.bos.form.userguide;

import kd.bos.form.control.Control;

public class GuideItem extends Control {
}
