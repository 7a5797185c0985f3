// Stand-in for the platform's TimeProp field property.
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
    public TimeProp() {
        setPropertyType(Integer.class);
    }
}
