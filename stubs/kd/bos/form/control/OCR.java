// Stand-in for the platform's OCR control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class OCR extends Control {
}
