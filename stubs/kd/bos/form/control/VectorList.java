// Stand-in for the platform's VectorList control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class VectorList extends Control {
}
