// Stand-in for the platform's LargeTextProp field property.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
    public LargeTextProp() {
        setPropertyType(String.class);
    }
}
