// Stand-in for the platform's Button control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Button extends Control {
}
