package kd.bos.filter;

/**
 * Common filter column on a date field.
 */
public class CommonDateFilterColumn extends CommonFilterColumn {
}
