package kd.bos.filter;

/**
 * Common filter column on a number, defined on the panel rather than taken from an entity field.
 */
public class CustomNumberFilterColumn extends CommonFilterColumn {
}
