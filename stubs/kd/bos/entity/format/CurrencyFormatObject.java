// Stand-in for the platform's currency format of a user: the number format used for amounts.
package kd.bos.entity.format;

public class CurrencyFormatObject extends NumberFormatObject {
}
