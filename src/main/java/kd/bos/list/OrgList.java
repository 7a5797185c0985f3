package kd.bos.list;

import kd.bos.form.control.Control;

/**
 * List of organizations to pick from.
 */
public class OrgList extends Control {
}
