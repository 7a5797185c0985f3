/*
 * The event in which tree list plugins give the filter of the list rows under a clicked tree node;
 * a cancelled event keeps the list view from adding its own node filter.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Asks the tree plugins for the filter of the list rows that belong to the clicked node. A
 * cancelled event keeps the list view from adding its own node filter.
 */
public class BuildTreeListFilterEvent extends EventObject {

    private final List<QFilter> qFilters = new ArrayList<>();
    private boolean cancel;

    public BuildTreeListFilterEvent(Object source) {
        super(source);
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
