/*
 * The control type of a list of cities to pick from, registered in CoreControlTypes; a plain
 * control with no behaviour of its own.
 */
package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * List of cities to pick from.
 */
public class CityList extends Control {
}
