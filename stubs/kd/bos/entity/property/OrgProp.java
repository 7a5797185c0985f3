// Stand-in for the platform's OrgProp reference property.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
