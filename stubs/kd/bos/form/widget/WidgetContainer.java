// Stand-in for the platform's widget container: a type registered with ControlTypes, nothing more.
package kd.bos.form.widget;

import kd.bos.form.container.Container;

public class WidgetContainer extends Container {
}
