package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * Rows already picked in an F7 list.
 */
public class F7SelectedList extends Control {
}
