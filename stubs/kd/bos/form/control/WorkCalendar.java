// Stand-in for the platform's WorkCalendar control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class WorkCalendar extends Control {
}
