package kd.bos.list;

/**
 * List column on a multi-select combo field.
 */
public class MulComboListColumn extends ComboListColumn {
}
