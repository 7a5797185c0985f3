/*
 * One field, named by its list field key, that a DynamicTextListColumn composes into its text.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One field that a dynamic text column composes into its text, named by its list field key.
 */
public class ListFieldMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    public ListFieldMeta() {
    }

    public ListFieldMeta(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
