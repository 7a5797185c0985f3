// Stand-in for the platform's entry entity description: key, parent key ("" for the main entity), name and pk field; equal by key.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntryEntityDto {
    private String key;
    private String parentKey = "";
    private LocaleString name;
    private String pkFieldName;
    private boolean selected;

    public EntryEntityDto() {
    }

    public EntryEntityDto(String key) {
        this.key = key;
    }

    public EntryEntityDto(String key, String parentKey, LocaleString name, String pkFieldName) {
        this.key = key;
        this.parentKey = parentKey == null ? "" : parentKey;
        this.name = name;
        this.pkFieldName = pkFieldName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EntryEntityDto && key != null && key.equals(((EntryEntityDto) obj).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
