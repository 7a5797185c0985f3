// Stand-in for the platform's advanced panel container: a type registered with ControlTypes, nothing more.
package kd.bos.form.container;

public class AdvContainer extends Container {
}
