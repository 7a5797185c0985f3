// Stand-in for the platform's primary key property.
package kd.bos.entity.property;

public class PKFieldProp extends LongProp {
}
