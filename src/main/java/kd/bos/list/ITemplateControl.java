/*
 * Marker interface of a control that a list form template places on every list page;
 * FilterContainer carries it.
 */
package kd.bos.list;

/**
 * Marks a control that a list form template places on every list page, such as the filter panel.
 */
public interface ITemplateControl {
}
