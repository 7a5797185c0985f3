// Stand-in for the platform's grid config render helpers: frozen columns and designer-hidden rows.
package kd.bos.form.gridconfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.AbstractListContainerColumn;

public class GridConfigRenderUtils {
    // A column is a client column map (matched by "dataIndex") or a list column control (matched by
    // its list field key); a freeze list entry is a key, or a map whose "freezelistkey" is frozen when
    // "isfreeze" is "true".
    @SuppressWarnings("unchecked")
    public static void setListColumnFixed(List<?> cols, List<?> freezeList) {
        if (freezeList == null || freezeList.isEmpty()) {
            return;
        }
        Set<Object> frozen = new HashSet<>();
        for (Object entry : freezeList) {
            if (!(entry instanceof Map)) {
                frozen.add(entry);
            } else if ("true".equals(String.valueOf(((Map<?, ?>) entry).get("isfreeze")))) {
                frozen.add(((Map<?, ?>) entry).get("freezelistkey"));
            }
        }
        for (Object col : cols) {
            if (col instanceof Map) {
                if (frozen.contains(((Map<?, ?>) col).get("dataIndex"))) {
                    ((Map<String, Object>) col).put("isFixed", true);
                }
            } else if (col instanceof AbstractListColumn) {
                if (frozen.contains(((AbstractListColumn) col).getListFieldKey())) {
                    ((AbstractListColumn) col).setFixed(true);
                }
            } else if (col instanceof AbstractListContainerColumn) {
                if (frozen.contains(((AbstractListContainerColumn) col).getListFieldKey())) {
                    ((AbstractListContainerColumn) col).setFixed(true);
                }
            }
        }
    }

    public static void setInitField(List<GridConfigurationRow> rows, List<Map<String, String>> initField) {
        if (rows == null || initField == null) {
            return;
        }
        for (GridConfigurationRow row : rows) {
            for (Map<String, String> field : initField) {
                if (row.getFieldKey() != null && row.getFieldKey().split("\\.")[0].equals(field.get("fieldkey"))
                        && !Boolean.parseBoolean(field.get("isvisible"))) {
                    row.setHide(true);
                }
            }
            setInitField(row.getChildren(), initField);
        }
    }
}
