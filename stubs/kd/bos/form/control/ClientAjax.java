// Stand-in for the platform's ClientAjax control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class ClientAjax extends Control {
}
