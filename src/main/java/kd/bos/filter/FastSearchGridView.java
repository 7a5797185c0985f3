/*
 * The fast search view of a filter panel: the fields one search text is matched against. Its
 * default values become fast filter rows.
 */
package kd.bos.filter;

import java.util.List;
import java.util.Map;

/**
 * 快速搜索视图
 */
public class FastSearchGridView extends AbstractFilterGridView {

    public List<Map<String, List<Object>>> getDefaultFilterValues() {
        return getFilterValues(getFilterColumns(), getEntityType());
    }

    @Override
    public String getClientKey() {
        return "fast";
    }
}
