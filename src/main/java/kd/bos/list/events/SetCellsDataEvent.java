package kd.bos.list.events;

/**
 * The list's cells are being filled.
 */
public class SetCellsDataEvent {
}
