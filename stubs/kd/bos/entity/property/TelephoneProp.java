// Stand-in for the platform's telephone property.
package kd.bos.entity.property;

public class TelephoneProp extends TextProp {
}
