// Stand-in for the platform's MulBasedataProp reference property.
package kd.bos.entity.property;

public class MulBasedataProp extends BasedataProp {
}
