// Stand-in for the platform's Steps control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Steps extends Control {
}
