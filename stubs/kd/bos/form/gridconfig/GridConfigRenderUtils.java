// Stand-in for the platform's grid config render helpers: frozen columns and designer-hidden rows.
package kd.bos.form.gridconfig;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigRenderUtils {
    public static void setListColumnFixed(List<Map<String, Object>> cols, List<String> freezeList) {
        if (freezeList == null || freezeList.isEmpty()) {
            return;
        }
        for (Map<String, Object> col : cols) {
            if (freezeList.contains(col.get("dataIndex"))) {
                col.put("isFixed", true);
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
