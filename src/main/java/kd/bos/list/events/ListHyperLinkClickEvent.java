package kd.bos.list.events;

/**
 * A hyperlink cell of the list was clicked.
 */
public class ListHyperLinkClickEvent {
}
