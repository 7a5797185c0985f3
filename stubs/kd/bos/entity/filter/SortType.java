// Stand-in for the platform's sort direction of a list or filter field.
package kd.bos.entity.filter;

public enum SortType {
    Asc,
    Desc,
    NotOrder
}
