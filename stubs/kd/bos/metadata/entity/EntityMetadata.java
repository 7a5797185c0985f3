// Stand-in for the platform's design-time entity metadata: its items (entities and fields), looked up
// by key, and the errors recorded while building it.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;

public class EntityMetadata {
    private String id;
    private String key;
    private final List<EntityItem<?>> items = new ArrayList<>();
    private final List<ErrorInfo> errors = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public Field<?> getFieldByKey(String key) {
        for (EntityItem<?> item : items) {
            if (item instanceof Field && item.getKey() != null && item.getKey().equalsIgnoreCase(key)) {
                return (Field<?>) item;
            }
        }
        return null;
    }

    public void addError(ErrorInfo error) {
        errors.add(error);
    }

    public List<ErrorInfo> getErrors() {
        return errors;
    }
}
