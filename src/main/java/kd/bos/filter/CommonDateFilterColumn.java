/*
 * The control type of a common filter column on a date field, registered in CoreControlTypes; it
 * adds nothing to CommonFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on a date field.
 */
public class CommonDateFilterColumn extends CommonFilterColumn {
}
