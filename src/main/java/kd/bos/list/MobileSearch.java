/*
 * The control type of the search box of a mobile list, registered in CoreControlTypes; a plain
 * control with no behaviour of its own.
 */
package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * Search box of a mobile list.
 */
public class MobileSearch extends Control {
}
