// Stand-in for the platform's parameters of a customised mobile form to show: a type registered with ControlTypes, nothing more.
package kd.bos.form;

public class CtsyMobileFormShowParameter extends MobileFormShowParameter {
}
