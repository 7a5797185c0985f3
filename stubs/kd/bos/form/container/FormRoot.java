// Stand-in for the platform's root container of a form: a type registered with ControlTypes, nothing more.
package kd.bos.form.container;

public class FormRoot extends Container {
}
