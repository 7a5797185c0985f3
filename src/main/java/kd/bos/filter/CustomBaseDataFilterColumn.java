package kd.bos.filter;

/**
 * Common filter column on base data, defined on the panel rather than taken from an entity field.
 */
public class CustomBaseDataFilterColumn extends CommonFilterColumn {
}
