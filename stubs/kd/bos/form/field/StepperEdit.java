// Stand-in for the platform's stepper field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class StepperEdit extends FieldEdit {
}
