// Stand-in for the platform's design-time long integer field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.LongProp;

public class BigIntField extends Field<LongProp> {
}
