/*
 * The control type of a common filter column on a number that the panel defines instead of an
 * entity field, registered in CoreControlTypes; it adds nothing to CommonFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on a number, defined on the panel rather than taken from an entity field.
 */
public class CustomNumberFilterColumn extends CommonFilterColumn {
}
