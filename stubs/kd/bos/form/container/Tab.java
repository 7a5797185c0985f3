// Stand-in for the platform's tab container: a type registered with ControlTypes, nothing more.
package kd.bos.form.container;

public class Tab extends Container {
}
