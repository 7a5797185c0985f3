// Stand-in for the platform's parameters of a customised form to show: a type registered with ControlTypes, nothing more.
package kd.bos.form;

public class CtsyFormShowParameter extends FormShowParameter {
}
