/*
 * The argument of the chat callback of list plugins, which AbstractListViewPluginProxy.fireChat
 * passes on. It carries nothing, and nothing in this slice raises it.
 */
package kd.bos.list.events;

/**
 * A chat was started from the list.
 */
public class ChatEvent {
}
