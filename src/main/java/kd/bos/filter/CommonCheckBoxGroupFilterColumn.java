package kd.bos.filter;

/**
 * Common filter column on a check box group field.
 */
public class CommonCheckBoxGroupFilterColumn extends CommonFilterColumn {
}
