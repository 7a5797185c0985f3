// Stand-in for the platform's OperationColumn control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class OperationColumn extends Control {
}
