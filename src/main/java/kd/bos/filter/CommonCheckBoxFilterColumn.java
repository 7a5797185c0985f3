/*
 * The control type of a common filter column on a check box field, registered in CoreControlTypes;
 * it adds nothing to CommonFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on a check box field.
 */
public class CommonCheckBoxFilterColumn extends CommonFilterColumn {
}
