package kd.bos.list;

/**
 * List column on a check box field.
 */
public class CheckBoxListColumn extends ListColumn {
}
