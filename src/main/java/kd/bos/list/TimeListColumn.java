package kd.bos.list;

/**
 * List column on a time field.
 */
public class TimeListColumn extends ListColumn {
}
