// Stand-in for the platform's tab page: a type registered with ControlTypes, nothing more.
package kd.bos.form.container;

public class TabPage extends Container {
}
