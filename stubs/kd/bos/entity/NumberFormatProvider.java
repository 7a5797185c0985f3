// Stand-in for the platform's NumberFormatProvider.
package kd.bos.entity;

public class NumberFormatProvider {
}
