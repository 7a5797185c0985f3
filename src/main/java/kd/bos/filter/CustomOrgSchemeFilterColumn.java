/*
 * The control type of a scheme filter column on organizations that the panel defines instead of an
 * entity field, registered in CoreControlTypes; it adds nothing to
 * CustomBaseDataSchemeFilterColumn.
 */
package kd.bos.filter;

/**
 * Scheme filter column on organizations, defined on the panel rather than taken from an entity field.
 */
public class CustomOrgSchemeFilterColumn extends CustomBaseDataSchemeFilterColumn {
}
