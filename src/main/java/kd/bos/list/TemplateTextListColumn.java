/*
 * A list column that shows a template text rather than a field: it adds no field to the list query
 * and only takes the listed entity as its own, as a header column.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * List column whose text is rendered from a template when the list is packaged; it owns no field
 * of its own, so it adds nothing to the field set.
 */
public class TemplateTextListColumn extends AbstractListColumn {

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
            boolean isListShowParameter, boolean isLookUp) {
        if (StringUtils.isBlank(getEntityName())) {
            setHeaderField(true);
            setEntityName(entityType.getName());
        }
    }
}
