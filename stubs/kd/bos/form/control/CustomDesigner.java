// Stand-in for the platform's CustomDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class CustomDesigner extends Control {
}
