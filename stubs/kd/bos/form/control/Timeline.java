// Stand-in for the platform's Timeline control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Timeline extends Control {
}
