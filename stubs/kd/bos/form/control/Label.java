// Stand-in for the platform's Label control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Label extends Control {
}
