// Stand-in for the platform's parameters of a customised mobile bill form to show: a type registered with ControlTypes, nothing more.
package kd.bos.bill;

public class CtsyMobileBillShowParameter extends MobileBillShowParameter {
}
