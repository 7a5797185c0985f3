// Stand-in for the platform's AddressProp field property.
package kd.bos.entity.property;

public class AddressProp extends FieldProp {
    public AddressProp() {
        setPropertyType(String.class);
    }
}
