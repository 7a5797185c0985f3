// Stand-in for the platform's stepper property.
package kd.bos.entity.property;

public class StepperProp extends DecimalProp {
}
