/*
 * Names the select fields of a list query: each list field is selected under its key with dots
 * turned into underscores, the name its values have in the result.
 */
package kd.bos.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;

/**
 * The select fields of a list query: each list field is selected under its key with dots turned
 * into underscores ("customer.name" as customer_name), the name its values have in the result.
 */
class QueryBuilderSelectFields {

    private final EntityType entityType;

    QueryBuilderSelectFields(EntityType entityType) {
        this.entityType = entityType;
    }

    String getPropName(ListField listField) {
        return listField.getKey().replace('.', '_');
    }

    /**
     * A field is selected under its own key whichever property of its path is given.
     */
    String getPropName(ListField listField, IDataEntityProperty srcFieldProp) {
        return getPropName(listField);
    }

    /**
     * The entity property the field's path starts from, resolved when the field has none yet.
     */
    IDataEntityProperty getSrcFieldProp(ListField listField) {
        if (listField.getSrcFieldProp() != null) {
            return listField.getSrcFieldProp();
        }
        FilterField filterField = FilterField.create((MainEntityType) entityType, listField.getKey());
        return filterField == null ? null : filterField.getSrcFieldProp();
    }

    /**
     * The select item of the field: "customer.name as customer_name".
     */
    String getSelectField(ListField listField) {
        return listField.getFieldName() + " as " + getPropName(listField);
    }
}
