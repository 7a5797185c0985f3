/*
 * The control type of a list column on a multi-select combo field, registered in CoreControlTypes;
 * it adds nothing to ComboListColumn.
 */
package kd.bos.list;

/**
 * List column on a multi-select combo field.
 */
public class MulComboListColumn extends ComboListColumn {
}
