// Stand-in for the platform's wizard steps container: a type registered with ControlTypes, nothing more.
package kd.bos.form.container;

public class Wizard extends Container {
}
