// Stand-in for the platform's Rate control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Rate extends Control {
}
