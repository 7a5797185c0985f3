/*
 * The control type of a list column on a check box field, registered in CoreControlTypes; it adds
 * nothing to ListColumn.
 */
package kd.bos.list;

/**
 * List column on a check box field.
 */
public class CheckBoxListColumn extends ListColumn {
}
