// Stand-in for the platform's event that lets plugins set filters: the QFilters they add to a list's query, or to one filter field's base data.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final Object source;
    private final String fieldName;
    private final List<QFilter> qFilters = new ArrayList<>();

    public SetFilterEvent(Object source, String fieldName) {
        this.source = source;
        this.fieldName = fieldName;
    }

    public Object getSource() {
        return source;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
