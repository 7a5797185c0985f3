// Stand-in for the platform's bill type property.
package kd.bos.entity.property;

public class BillTypeProp extends BasedataProp {
}
