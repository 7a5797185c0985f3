/*
 * The control type of the list of rows already picked in a mobile F7 list, registered in
 * CoreControlTypes; it adds nothing to F7SelectedList.
 */
package kd.bos.list;

/**
 * Rows already picked in a mobile F7 list.
 */
public class MobF7SelectedList extends F7SelectedList {
}
