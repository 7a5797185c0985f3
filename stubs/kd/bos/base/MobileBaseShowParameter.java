// Stand-in for the platform's parameters of a mobile base-data form to show: a type registered with ControlTypes, nothing more.
package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;

public class MobileBaseShowParameter extends MobileBillShowParameter {
}
