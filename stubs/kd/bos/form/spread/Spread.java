// Stand-in for the platform's Spread control: a type registered with ControlTypes, nothing more.
package kd.bos.form.spread;

import kd.bos.form.control.Control;

public class Spread extends Control {
}
