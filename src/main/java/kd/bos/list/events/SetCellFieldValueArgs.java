package kd.bos.list.events;

/**
 * A list cell's value is being set.
 */
public class SetCellFieldValueArgs {
}
