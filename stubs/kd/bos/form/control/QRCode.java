// Stand-in for the platform's QRCode control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class QRCode extends Control {
}
