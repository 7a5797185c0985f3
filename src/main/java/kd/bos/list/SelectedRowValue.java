/*
 * The control type of the value of a row picked in a list, registered in CoreControlTypes; it holds
 * nothing of its own.
 */
package kd.bos.list;

/**
 * Value of a row picked in a list.
 */
public class SelectedRowValue {
}
