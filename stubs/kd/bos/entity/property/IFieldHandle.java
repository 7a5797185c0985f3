// Stand-in for the platform's marker of properties that are real fields of a form, with the filter defaults of each field kind.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;

public interface IFieldHandle {
    default FilterField createFilterField(MainEntityType entityType, String fieldName) {
        FilterField field = FilterField.create(entityType, fieldName);
        return field != null ? field : new FilterField(fieldName, (IDataEntityProperty) this, (IDataEntityProperty) this);
    }

    default String getFilterControlType() {
        if (this instanceof BasedataProp) {
            return "basedata";
        }
        if (this instanceof ComboProp) {
            return "enum";
        }
        if (this instanceof DateProp) {
            return "date";
        }
        if (this instanceof TimeProp) {
            return "time";
        }
        Class<?> type = this instanceof IDataEntityProperty ? ((IDataEntityProperty) this).getPropertyType() : null;
        if (type != null && Date.class.isAssignableFrom(type)) {
            return "datetime";
        }
        if (type != null && Number.class.isAssignableFrom(type)) {
            return "number";
        }
        if (type == Boolean.class || type == boolean.class) {
            return "checkbox";
        }
        return "text";
    }

    default String getDefaultCompareTypeId() {
        if (this instanceof OrgProp) {
            return CompareTypeEnum.ORGEQUAL.getId();
        }
        if (this instanceof ComboProp) {
            return CompareTypeEnum.COMBOBOXEQUAL.getId();
        }
        String type = getFilterControlType();
        if ("text".equals(type)) {
            return CompareTypeEnum.LIKE.getId();
        }
        return "checkbox".equals(type) ? CompareTypeEnum.CHECKBOXEQUAL.getId() : CompareTypeEnum.EQUAL.getId();
    }

    default String getDefaultMultiCompareTypeId() {
        if (this instanceof OrgProp) {
            return CompareTypeEnum.ORGIN.getId();
        }
        if (this instanceof ComboProp) {
            return CompareTypeEnum.COMBOBOXIN.getId();
        }
        String type = getFilterControlType();
        if ("date".equals(type) || "datetime".equals(type) || "time".equals(type) || this instanceof DecimalProp) {
            return CompareTypeEnum.NUMBERBETWEEN.getId();
        }
        return "checkbox".equals(type) ? "0" : CompareTypeEnum.IN.getId();
    }

    default List<String> getPkPropCompareTypeIds() {
        return Arrays.asList(CompareTypeEnum.IN.getId(), CompareTypeEnum.EQUAL.getId(), CompareTypeEnum.NOTEQUAL.getId());
    }

    default AbstractColumnDesc getListColumnDesc(ListField listField) {
        return new TextColumnDesc(listField.getKey(), (IDataEntityProperty) this);
    }

    default void afterCreateFilterColumn(Map<String, Object> column, ColumnParam param) {
    }
}
