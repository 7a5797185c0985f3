/*
 * The control type of a common filter column on base data that the panel defines instead of an
 * entity field, registered in CoreControlTypes; it adds nothing to CommonFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on base data, defined on the panel rather than taken from an entity field.
 */
public class CustomBaseDataFilterColumn extends CommonFilterColumn {
}
