// Stand-in for the platform's List control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class List extends Control {
}
