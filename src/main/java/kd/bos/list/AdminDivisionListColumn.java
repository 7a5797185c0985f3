/*
 * Administrative-division list column: it adds compare operators to its client column map when
 * column filtering is on, is never treated as unreadable, and supplies no sort settings.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.permission.api.FieldControlRule;

// 行政区划列表列
public class AdminDivisionListColumn extends ListColumn {

    private void setColumnCompareOperators(Map<String, Object> column) {
        // When the helper returns null, no "filterItems" key is written and the column keeps the
        // base map.
        ListColumnCompares listColumnCompares = ListColumnCompareServiceHelper.getListColumnCompares(ListColumnMeta.AdminDivisionListColumn);
        if (listColumnCompares != null) {
            column.put("filterItems", listColumnCompares.getColumnComboItems());
        }
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = super.createColumn(entityType);
        // 设置列表中行政区域的操作符
        if (isColumnFilter()) {
            // isColumnFilter comes from the parent class; when it is false the operators are not
            // loaded at all.
            setColumnCompareOperators(column);
        }
        return column;
    }

    @Override
    public boolean isCanNotRead(FieldControlRule fieldControlRule){
        return false;
    }

    @Override
    public List<Map<String, Object>> getSortSetting(MainEntityType entityType) {
        // An empty list means this column adds no sort entries.
        return new ArrayList<>(0);
    }
}
