// Stand-in for the platform's bill status property.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
}
