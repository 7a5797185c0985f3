// Stand-in for the platform's container of entry fields: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class EntryFieldContainer extends Container {
}
