// Stand-in for the platform's GuidePage control: a type registered with ControlTypes, nothing more.
package kd.bos.form.userguide;

import kd.bos.form.control.Control;

public class GuidePage extends Control {
}
