// Stand-in for the platform's parameters of a mobile bill form to show: a type registered with ControlTypes, nothing more.
package kd.bos.bill;

import kd.bos.form.MobileFormShowParameter;

public class MobileBillShowParameter extends MobileFormShowParameter {
}
