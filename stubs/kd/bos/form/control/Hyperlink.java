// Stand-in for the platform's Hyperlink control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Hyperlink extends Control {
}
