// Stand-in for the platform's formula property.
package kd.bos.entity.property;

public class FormulaProp extends DecimalProp {
}
