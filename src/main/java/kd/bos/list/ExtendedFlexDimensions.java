/*
 * The dimensions one flex field was expanded into: a list column config per dimension (or per
 * display property of a base data dimension) and the filter fields they filter on. FlexListColumn
 * and FlexSchemeFilterColumn fill it; the bill list reads the filter fields for its header filter.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.RegisterFlexPropertyArgs;

/**
 * Dimensions a flex field was expanded into: one list column config per dimension (or per display
 * property of a base-data dimension) and the filter fields they filter on, keyed by field name.
 */
public class ExtendedFlexDimensions {

    private final String fieldName;
    private final List<IListColumnConfig> flexPropList = new ArrayList<>();
    private final Map<String, FilterField> filterFields = new HashMap<>();
    private Consumer<RegisterFlexPropertyArgs> registerPropertyListeners;

    public ExtendedFlexDimensions(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Field name of the flex field that was expanded.
     */
    public String getFieldName() {
        return fieldName;
    }

    public List<IListColumnConfig> getFlexPropList() {
        return flexPropList;
    }

    public Map<String, FilterField> getFilterFields() {
        return filterFields;
    }

    /**
     * Keeps what the flex property returned when the expansion callback was registered.
     */
    public void setRegisterPropertyListeners(Consumer<RegisterFlexPropertyArgs> registerPropertyListeners) {
        this.registerPropertyListeners = registerPropertyListeners;
    }
}
