// Stand-in for the platform's DateSelectPanel control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class DateSelectPanel extends Control {
}
