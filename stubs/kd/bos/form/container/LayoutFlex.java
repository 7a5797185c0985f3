// Stand-in for the platform's flex layout container: a type registered with ControlTypes, nothing more.
package kd.bos.form.container;

public class LayoutFlex extends Container {
}
