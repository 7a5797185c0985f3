// Stand-in for the platform's TextAreaProp field property.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
    public TextAreaProp() {
        setPropertyType(String.class);
    }
}
