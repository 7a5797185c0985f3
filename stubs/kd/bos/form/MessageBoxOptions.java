// Stand-in for the platform's button sets of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel
}
