package kd.bos.filter;

/**
 * Common filter column on a base-data field.
 */
public class CommonBaseDataFilterColumn extends CommonFilterColumn {
}
