package kd.bos.list;

/**
 * Value of a row picked in a list.
 */
public class SelectedRowValue {
}
