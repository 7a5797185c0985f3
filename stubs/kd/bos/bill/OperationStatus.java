// Stand-in for the platform's status a bill form opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT
}
