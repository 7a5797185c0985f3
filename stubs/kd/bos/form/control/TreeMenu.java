// Stand-in for the platform's TreeMenu control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class TreeMenu extends Control {
}
