// Stand-in for the platform's FloatMenu control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class FloatMenu extends Control {
}
