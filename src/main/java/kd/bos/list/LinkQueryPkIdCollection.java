/*
 * The primary keys of the bills a linked query opens the list with, kept in the list cache;
 * toQFilter gives the filter that keeps only those bills.
 */
package kd.bos.list;

import java.util.ArrayList;

import kd.bos.orm.query.QFilter;

/**
 * Primary keys of the bills a linked query opens the list with.
 */
public class LinkQueryPkIdCollection extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Filter that keeps only the linked bills.
     */
    public QFilter toQFilter() {
        return new QFilter("id", "in", new ArrayList<>(this));
    }
}
