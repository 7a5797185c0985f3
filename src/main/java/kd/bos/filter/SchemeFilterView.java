/*
 * Builds the client configuration for a scheme filter panel. createFilterColumns flattens the
 * columns held by each SchemeFilterColumn into one ordered set. It then skips hidden-org,
 * black-listed, desensitized-unsearchable and encrypted date fields, and puts each remaining
 * column's createColumn map under "conditions". createSchemeFilterConfig gathers the saved-scheme
 * rows from the shown columns. fixCompareTypes flags columns with no compare types so they are
 * initialized again.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.ClientControlTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SchemeFilterView extends AbstractFilterGridView {

    private static final Log log = LogFactory.getLog(SchemeFilterView.class);

    /**
     * "vi" is forced to 0 when the view is invisible; otherwise it carries the visible setting.
     */
    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> map = super.createClientConfig();
        map.put("type", ClientControlTypes.SchemeFilterView);
        if (isInvisible()) {
            map.put("vi", 0);
        } else {
            map.put("vi", getVisible());
        }
        return map;
    }

    /**
     * Only SchemeFilterColumn entries add anything, through their own nested column lists. The
     * LinkedHashSet keeps their order and stores a column that counts as equal to one already
     * added only once. A null column list gives an empty set.
     */
    private Set<FilterColumn> getAllFilterColumns() {
        List<FilterColumn> filterColumns = getFilterColumns();
        Set<FilterColumn> schemeFilterColumns;
        if (filterColumns != null) {
            schemeFilterColumns = new LinkedHashSet<>(filterColumns.size());
            for (FilterColumn filterColumn : filterColumns) {
                if (filterColumn instanceof SchemeFilterColumn) {
                    SchemeFilterColumn schemeFilterColumn = (SchemeFilterColumn) filterColumn;
                    schemeFilterColumns.addAll(schemeFilterColumn.getFilterColumns());
                }
            }
        } else {
            schemeFilterColumns = new HashSet<>(0);
        }
        return schemeFilterColumns;
    }

    @Override
    public Object createFilterColumns() {
        List<Map<String, Object>> cols = new ArrayList<>(10);
        Set<FilterColumn> schemeFilterColumns = getAllFilterColumns();
        // Columns that hide org or are black-listed are dropped without logging. Desensitized
        // fields that cannot be searched and encrypted date-time fields are dropped with a log
        // entry. A column without a filter field is still rendered.
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            if (!schemeFilterColumn.isNeedHideOrg() && !schemeFilterColumn.isBlackField()) {
                // 脱敏字段支持查询未开启或脱敏策略不符合条件，因此屏蔽该脱敏字段
                FilterField filterField = schemeFilterColumn.getFilterField();
                if (filterField != null) {
                    if (filterField.isDesenAndNoSearch()) {
                        log.info("脱敏字段支持查询未开启或脱敏策略不符合条件，因此屏蔽该脱敏字段, prop is {}", filterField.getFieldName());
                        continue;
                    }
                    if (filterField.isEncryptField() && filterField.getSrcFieldProp() instanceof DateTimeProp) {
                        log.info("加密字段屏蔽日期, prop is {}", filterField.getFieldName());
                        continue;
                    }
                }
                cols.add(schemeFilterColumn.createColumn());
            }
        }
        Map<String, Object> schemeMeta = new HashMap<>();
        schemeMeta.put("conditions", cols);
        return schemeMeta;
    }

    @Override
    public String getClientKey() {
        return "scheme";
    }

    /**
     * 比较类型尚未初始化的方案过滤列标记为新增，以便重新初始化比较类型
     *
     * @param filterColumn 过滤列
     */
    @Override
    void fixCompareTypes(FilterColumn filterColumn) {
        // An empty list means initCompareTypes has not yet filled it. Marking the column as new
        // lets fixContext fill it then.
        if (filterColumn instanceof SchemeFilterColumn && ((SchemeFilterColumn) filterColumn).getCompareTypes().isEmpty()) {
            filterColumn.setNewAdded(true);
        }
    }

    /**
     * 构建方案配置
     *
     * @param fixedFilters 固定过滤的字段
     */
    Map<String, Object> createSchemeFilterConfig(List<String> fixedFilters) {
        // Rows keep the order of the shown columns, and columns that yield a null or empty config
        // are left out.
        List<FilterColumn> fltColumns = getShowFilterColumns(true);
        List<Map<String, Object>> rows = new ArrayList<>(10);
        for (FilterColumn filterColumn : fltColumns) {
            if (filterColumn instanceof SchemeFilterColumn) {
                Map<String, Object> schemeFilterConfig = ((SchemeFilterColumn) filterColumn).createSchemeFilterConfig(fixedFilters);
                if (schemeFilterConfig != null && !schemeFilterConfig.isEmpty()) {
                    rows.add(schemeFilterConfig);
                }
            }
        }
        Map<String, Object> schemeFilterConfig = new HashMap<>(1);
        schemeFilterConfig.put("rows", rows);
        return schemeFilterConfig;
    }
}
