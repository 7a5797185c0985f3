/*
 * Builds filter info for basedata columns. Compare types always come from the column's
 * FilterField, the option-value compare type may be appended, and the type whose Chinese name
 * matches the label loaded under BasedataProcessor_0 is moved to the front.
 */
package kd.bos.report.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;

/**
 * 基础资料过滤器
 *
 */
public class BasedataProcessor extends AbstractProcessor {

    @Override
    protected Map<String, Object> createDefaultFilterInfo() {
        Map<String, Object> filterInfo = new HashMap<>();
        // Unlike the base class, there is no null check here, so getFilterField must return a
        // field.
        FilterField filterField = getFilterField();
        List<CompareType> filterFieldCompareTypes = null;
        // 获取filterField的比较类型
        filterFieldCompareTypes = filterField.getCompareTypes();
        /* 获取列特殊的比较类型 */
        List<CompareType> compareTypes = getCompareTypes(filterFieldCompareTypes);
        List<Map<String, Object>> ctList = new ArrayList<>(10);
        Map<String, Object> map = null;
        for (CompareType ct : compareTypes) {
            map = new HashMap<>(16);
            map.put("id", ct.getId());
            map.put("name", ct.getName());
            map.put("value", ct.getValue());
            map.put("inputCtlType", ct.getInputCtlType());
            // 存在包含，排在第一个
            if (ResManager.loadKDString("包含", "BasedataProcessor_0","bos-form-core",new Object[0]).equals(ct.getName().getLocaleValue_zh_CN())) {
                // Inserting at index 0 puts a matching type first; if several types matched, the
                // last one seen would end up first.
                ctList.add(0, map);
            } else {
                ctList.add(map);
            }
        }
        if (ctList.isEmpty()) {
            filterInfo.put("filter", false);
        } else {
            filterInfo.put("filterItems", ctList);
        }

        return filterInfo;
    }

    @Override
    protected List<CompareType> getCompareTypes(List<CompareType> compareTypes) {

        // Appends the option-value compare type in place when it is enabled and supported; see
        // addOptionValueCompareType.
        addOptionValueCompareType(compareTypes);
        return compareTypes;
    }

}
