/*
 * The control type of a common filter column on a base data field, registered in CoreControlTypes;
 * it adds nothing to CommonFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on a base-data field.
 */
public class CommonBaseDataFilterColumn extends CommonFilterColumn {
}
