// Stand-in for the platform's toolbar: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class Toolbar extends Container {
}
