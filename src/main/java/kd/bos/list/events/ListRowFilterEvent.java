package kd.bos.list.events;

/**
 * The header filters of the list's columns were read from the client.
 */
public class ListRowFilterEvent {
}
