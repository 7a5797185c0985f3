/*
 * A scheme filter column defined on the panel rather than taken from an entity field. It may
 * name no field at all: it then stands for base data of its own entity, is keyed by its control
 * key and is left to plugins to turn into filters.
 */
package kd.bos.filter;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 自定义基础资料方案过滤列
 */
public class CustomBaseDataSchemeFilterColumn extends SchemeFilterColumn {

    private String baseEntityId;

    @SimplePropertyAttribute(name = "BaseEntityId")
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public boolean isFieldNameEmpty() {
        return StringUtils.isBlank(getFieldName());
    }

    /**
     * Without a field name there is nothing to resolve.
     */
    @Override
    public void initProperties() {
        if (!isFieldNameEmpty()) {
            super.initProperties();
        }
    }

    @Override
    void fixContext() {
        if (!isFieldNameEmpty()) {
            super.fixContext();
        }
    }

    /**
     * Without a field name: {fieldName: key, fieldCaption, type: basedata, entityId}.
     */
    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        if (isFieldNameEmpty()) {
            map.put("fieldName", getKey());
            map.put("type", "basedata");
            map.put("entityId", baseEntityId);
        }
        return map;
    }

    /**
     * Equal by key when no field name is set.
     */
    @Override
    public boolean equals(Object obj) {
        if (isFieldNameEmpty()) {
            return obj instanceof CustomBaseDataSchemeFilterColumn && getKey() != null
                    && getKey().equals(((CustomBaseDataSchemeFilterColumn) obj).getKey());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return isFieldNameEmpty() ? String.valueOf(getKey()).hashCode() : super.hashCode();
    }
}
