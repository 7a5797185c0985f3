package kd.bos.list;

/**
 * Rows already picked in a mobile F7 list.
 */
public class MobF7SelectedList extends F7SelectedList {
}
