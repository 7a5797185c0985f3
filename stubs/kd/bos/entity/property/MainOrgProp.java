// Stand-in for the platform's MainOrgProp reference property.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
}
