/*
 * Finds the filter field of a header filter name, which may be an expanded flex dimension as well
 * as a field path of the entity.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

/**
 * Resolves filter field names that may name an expanded flex dimension as well as a field path of
 * the entity.
 */
final class EnhancedFilterField {

    private EnhancedFilterField() {
    }

    /**
     * The given filter field of that name (a flex dimension), else one built from the entity; null
     * when the name is neither. The map is not changed.
     */
    static FilterField getOrCreateFilterField(MainEntityType entityType, String fieldName,
            Map<String, FilterField> filterFields) {
        FilterField filterField = filterFields.get(fieldName);
        return filterField != null ? filterField : FilterField.create(entityType, fieldName);
    }
}
