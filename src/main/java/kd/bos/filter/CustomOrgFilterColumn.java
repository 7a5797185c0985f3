/*
 * The control type of a common filter column on organizations that the panel defines instead of an
 * entity field, registered in CoreControlTypes; it adds nothing to CustomBaseDataFilterColumn.
 */
package kd.bos.filter;

/**
 * Common filter column on organizations, defined on the panel rather than taken from an entity field.
 */
public class CustomOrgFilterColumn extends CustomBaseDataFilterColumn {
}
