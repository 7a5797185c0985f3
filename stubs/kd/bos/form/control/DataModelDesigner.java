// Stand-in for the platform's DataModelDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class DataModelDesigner extends Control {
}
