// Stand-in for the platform's quantity property.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
}
