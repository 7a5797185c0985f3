/*
 * A list column config that holds child column configs, such as a column group or a split flex
 * column; its settings maps carry the children's maps under "items".
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * A list column that holds child columns in the user's column settings, such as a column group or
 * a split flex column. Its maps carry the children's maps under "items".
 */
public interface IListColumnGroupConfig extends IListColumnConfig {

    List<IListColumnConfig> getListColumnConfigList();

    @Override
    default Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        Map<String, Object> map = IListColumnConfig.super.getListColumnConfigMap(entityType);
        List<Map<String, Object>> items = new ArrayList<>();
        for (IListColumnConfig child : getListColumnConfigList()) {
            items.add(child.getListColumnConfigMap(entityType));
        }
        map.put("items", items);
        return map;
    }

    @Override
    default Map<String, Object> getFactoryConfigColumnSetting() {
        Map<String, Object> map = IListColumnConfig.super.getFactoryConfigColumnSetting();
        List<Map<String, Object>> items = new ArrayList<>();
        for (IListColumnConfig child : getListColumnConfigList()) {
            items.add(child.getFactoryConfigColumnSetting());
        }
        map.put("items", items);
        return map;
    }
}
