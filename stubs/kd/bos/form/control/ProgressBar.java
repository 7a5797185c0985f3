// Stand-in for the platform's ProgressBar control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class ProgressBar extends Control {
}
