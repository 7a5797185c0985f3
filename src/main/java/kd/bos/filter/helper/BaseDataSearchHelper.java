/*
 * Builds the keyword filter of a base data or bill lookup.
 */
package kd.bos.filter.helper;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料搜索帮助类
 */
public class BaseDataSearchHelper {

    private BaseDataSearchHelper() {
    }

    /**
     * Matches rows of the entity whose value of any of the fields contains the key, e.g. key "01"
     * over number and name gives number like %01% or name like %01%. A blank key or no field gives
     * null, meaning no restriction.
     */
    public static QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityId) {
        if (StringUtils.isBlank(searchKey) || searchFields == null) {
            return null;
        }
        QFilter searchFilter = null;
        for (String field : searchFields) {
            if (StringUtils.isBlank(field)) {
                continue;
            }
            QFilter filter = new QFilter(field, "like", "%" + searchKey.trim() + "%");
            searchFilter = searchFilter == null ? filter : searchFilter.or(filter);
        }
        return searchFilter;
    }
}
