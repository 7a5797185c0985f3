// Stand-in for the platform's marker of properties that are real fields of a form.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public interface IFieldHandle {
    default FilterField createFilterField(MainEntityType entityType, String fieldName) {
        FilterField field = FilterField.create(entityType, fieldName);
        return field != null ? field : new FilterField(fieldName, (IDataEntityProperty) this, (IDataEntityProperty) this);
    }
}
