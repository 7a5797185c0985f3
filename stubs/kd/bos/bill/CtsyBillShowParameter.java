// Stand-in for the platform's parameters of a customised bill form to show: a type registered with ControlTypes, nothing more.
package kd.bos.bill;

public class CtsyBillShowParameter extends BillShowParameter {
}
