package kd.bos.filter;

/**
 * Common filter column on a check box field.
 */
public class CommonCheckBoxFilterColumn extends CommonFilterColumn {
}
