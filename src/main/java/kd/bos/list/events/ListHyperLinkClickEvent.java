/*
 * The argument of the hyperLinkClick callback of list plugins, which
 * AbstractListViewPluginProxy.fireListHyperLinkClick passes on. It carries nothing, and nothing in
 * this slice raises it.
 */
package kd.bos.list.events;

/**
 * A hyperlink cell of the list was clicked.
 */
public class ListHyperLinkClickEvent {
}
