package kd.bos.list.events;

/**
 * A row of the list was clicked.
 */
public class ListRowClickEvent {
}
