package kd.bos.filter;

/**
 * Scheme filter column on organizations, defined on the panel rather than taken from an entity field.
 */
public class CustomOrgSchemeFilterColumn extends CustomBaseDataSchemeFilterColumn {
}
