// Stand-in for the platform's ItemClassProp reference property.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
}
