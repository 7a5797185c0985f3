// Stand-in for the platform's amount property.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
