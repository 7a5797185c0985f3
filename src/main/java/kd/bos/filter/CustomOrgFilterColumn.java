package kd.bos.filter;

/**
 * Common filter column on organizations, defined on the panel rather than taken from an entity field.
 */
public class CustomOrgFilterColumn extends CustomBaseDataFilterColumn {
}
