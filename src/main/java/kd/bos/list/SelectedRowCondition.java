/*
 * Tells a lookup list which rows to show as selected: those whose field holds one of the values.
 * The filter panel's F7 lookups set it.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.List;

/**
 * Tells a lookup list which rows to show as selected: those whose field holds one of the values.
 */
public class SelectedRowCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object> values;
    private final String fieldKey;

    public SelectedRowCondition(List<Object> values, String fieldKey) {
        this.values = values;
        this.fieldKey = fieldKey;
    }
}
