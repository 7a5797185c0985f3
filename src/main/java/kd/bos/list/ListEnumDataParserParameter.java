package kd.bos.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatObject;

/**
 * Carries the inputs a list enum data parser needs: the matched list field, the query select
 * fields, the queried row collection, the format object, the field name and an int start value.
 * Every field is final and set once in the constructor, and each getter returns the stored
 * reference. Objects such as the collection are therefore shared with whoever passed them in, not
 * copied.
 */
public class ListEnumDataParserParameter { //多属性动态枚举参数化

    private final ListField foundListField;
    private final QueryBuilderSelectFields queryBuilderSelectFields;
    private final DynamicObjectCollection collection;
    private final FormatObject format;
    private final String fieldName;
    private final int start;

    public ListEnumDataParserParameter(ListField foundListField, QueryBuilderSelectFields queryBuilderSelectFields,
                                       DynamicObjectCollection collection, FormatObject format, String fieldName, int start) {
        this.foundListField = foundListField;
        this.queryBuilderSelectFields = queryBuilderSelectFields;
        this.collection = collection;
        this.format = format;
        this.fieldName = fieldName;
        this.start = start;
    }

    public ListField getFoundListField() {
        return foundListField;
    }

    public QueryBuilderSelectFields getQueryBuilderSelectFields() {
        return queryBuilderSelectFields;
    }

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public FormatObject getFormat() {
        return format;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getStart() {
        return start;
    }
}
