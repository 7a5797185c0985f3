/*
 * The control type of a list column on a time field, registered in CoreControlTypes; it adds
 * nothing to ListColumn.
 */
package kd.bos.list;

/**
 * List column on a time field.
 */
public class TimeListColumn extends ListColumn {
}
