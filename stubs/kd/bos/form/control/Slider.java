// Stand-in for the platform's Slider control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Slider extends Control {
}
