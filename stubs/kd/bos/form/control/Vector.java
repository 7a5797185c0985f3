// Stand-in for the platform's Vector control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class Vector extends Control {
}
