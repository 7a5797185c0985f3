// Stand-in for the platform's kinds of search a filter panel was last run with.
package kd.bos.form.control.events;

public enum FilterContainerSearchType {
    None,
    Common,
    Scheme
}
