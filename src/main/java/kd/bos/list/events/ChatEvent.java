package kd.bos.list.events;

/**
 * A chat was started from the list.
 */
public class ChatEvent {
}
