package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * List of cities to pick from.
 */
public class CityList extends Control {
}
