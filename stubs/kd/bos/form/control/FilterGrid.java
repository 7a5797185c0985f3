// Stand-in for the platform's FilterGrid control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class FilterGrid extends Control {
}
