// Stand-in for the platform's TaskNotice control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class TaskNotice extends Control {
}
