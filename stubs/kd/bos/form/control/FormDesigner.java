// Stand-in for the platform's FormDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class FormDesigner extends Control {
}
