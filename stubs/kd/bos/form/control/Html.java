// Stand-in for the platform's Html control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Html extends Control {
}
