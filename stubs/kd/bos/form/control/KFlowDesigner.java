// Stand-in for the platform's KFlowDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class KFlowDesigner extends Control {
}
