// Stand-in for the platform's PrintDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class PrintDesigner extends Control {
}
