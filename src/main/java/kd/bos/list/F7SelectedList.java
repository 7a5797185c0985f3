/*
 * The control type of the list of rows already picked in an F7 list, registered in
 * CoreControlTypes; a plain control with no behaviour of its own.
 */
package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * Rows already picked in an F7 list.
 */
public class F7SelectedList extends Control {
}
