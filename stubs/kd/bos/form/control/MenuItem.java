// Stand-in for the platform's MenuItem control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class MenuItem extends Control {
}
