/*
 * The control type of a common filter column on a check box group field, registered in
 * CoreControlTypes; it adds nothing to CommonFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on a check box group field.
 */
public class CommonCheckBoxGroupFilterColumn extends CommonFilterColumn {
}
