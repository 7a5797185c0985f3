// Stand-in for the platform's SegmentedControl control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class SegmentedControl extends Control {
}
