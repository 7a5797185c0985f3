// Stand-in for the platform's CodeEdit control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class CodeEdit extends Control {
}
