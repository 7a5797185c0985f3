/*
 * The control type of a list of organizations to pick from, registered in CoreControlTypes; a plain
 * control with no behaviour of its own.
 */
package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * List of organizations to pick from.
 */
public class OrgList extends Control {
}
