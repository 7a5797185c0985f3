// Stand-in for the platform's IFrame control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class IFrame extends Control {
}
