// Stand-in for the platform's positions of a mobile popup form.
package kd.bos.bill;

public enum MobileFormPosition {
    Bottom
}
