package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * Search box of a mobile list.
 */
public class MobileSearch extends Control {
}
