// Stand-in for the platform's transfer (two-list) container: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class TransferContainer extends Container {
}
