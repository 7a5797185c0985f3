/*
 * The event in which listeners name the base data fields of a filter container whose type-ahead
 * search is turned off; the container sends the names to the client as closeBaseDataFieldsSearch.
 */
package kd.bos.filter.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

/**
 * Collects the base data fields whose type-ahead search the filter panel turns off; listeners add
 * field names to the live collection.
 */
public class SetFilterContainerBaseDataSearchClosedEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Collection<String> fieldNames = new ArrayList<>();

    public SetFilterContainerBaseDataSearchClosedEvent(Object source) {
        super(source);
    }

    public Collection<String> getFieldNames() {
        return fieldNames;
    }
}
