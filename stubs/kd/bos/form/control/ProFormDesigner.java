// Stand-in for the platform's ProFormDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class ProFormDesigner extends Control {
}
